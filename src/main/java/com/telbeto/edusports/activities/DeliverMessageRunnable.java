/*
 * When run, sends a message through the owning activity's messaging object, with a flag taken from
 * the account profile's online state plus the two strings given at construction.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.basecore.AppCore;

class DeliverMessageRunnable implements Runnable
{

    final String name;

    final String text;

    final ComposeMessageHolder owner;


    DeliverMessageRunnable(ComposeMessageHolder composemessagelistener, String s, String s1)
    {
        owner = composemessagelistener;
        name = s;
        text = s1;
    }

    public void run()
    {
        // 1 while the account's profile is not online, else 0
        int flag;
        if(!AppCore.AppState.account.profile.online)
            flag = 1;
        else
            flag = 0;
        // Arguments go in the order flag, name, text.
        owner.activity.messaging.sendMessage(flag, name, text);
    }
}
