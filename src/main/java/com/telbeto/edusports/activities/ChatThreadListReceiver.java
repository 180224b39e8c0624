/*
 * Broadcast receiver that reloads the threads of its ChatThreadListKast on every broadcast it
 * gets, without reading the intent's action or extras.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatThreadListReceiver extends BroadcastReceiver {
    final ChatThreadListKast chatList;

    ChatThreadListReceiver(ChatThreadListKast chatThreadListKast) {
        this.chatList = chatThreadListKast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.chatList.reloadThreads();
    }
}
