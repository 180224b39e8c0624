/*
 * Reacts to any broadcast it is registered for by reloading the owning chat thread list; intent
 * contents are not inspected.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatThreadReloadReceiver extends BroadcastReceiver{
	final ChatThreadList chatList;

	ChatThreadReloadReceiver(ChatThreadList threads){
		chatList = threads;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		chatList.loadThreadList();
		
	}
}
