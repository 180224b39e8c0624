/*
 * Broadcast receiver that reloads the chat thread list on every broadcast it receives, ignoring
 * the intent's action and extras.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatThreadRefreshReceiver extends BroadcastReceiver{
	final ChatThreadList chatList;
	ChatThreadRefreshReceiver(ChatThreadList threadList){
		chatList = threadList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		chatList.loadThreadList();
		
	}
}
