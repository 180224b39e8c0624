/*
 * Defers a call to the owning activity's loadAndSubmitForm. It holds the four constructor strings
 * and passes them back in constructor order as first, second, third and fourth.
 */
package com.telbeto.edusports.activities;

class ForwardRunnable implements Runnable
{

    final String first;

    final String second;

    final String third;

    final ComposeMessageHolder owner;

    final String fourth;


    ForwardRunnable(ComposeMessageHolder composemessagelistener, String timeStamp, String channelServerId, String chatId, String serverMsgId)
    {
        owner = composemessagelistener;
        first = timeStamp;
        second = channelServerId;
        third = chatId;
        fourth = serverMsgId;
    }

    public void run()
    {
        owner.activity.loadAndSubmitForm(first, second, third, fourth);
    }
}
