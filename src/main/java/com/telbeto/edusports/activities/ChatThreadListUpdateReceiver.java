/*
 * Broadcast receiver that, for any intent delivered to it, asks its ChatThreadListKast to reload
 * its threads; the intent's contents are never read.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatThreadListUpdateReceiver extends BroadcastReceiver {
    final ChatThreadListKast chatList;

    ChatThreadListUpdateReceiver(ChatThreadListKast chatThreadListKast) {
        this.chatList = chatThreadListKast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.chatList.reloadThreads();
    }
}
