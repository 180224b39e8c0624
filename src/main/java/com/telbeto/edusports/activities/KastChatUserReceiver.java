/*
 * On each broadcast, takes the cmuid extra and has the chat activity update that message as
 * deleted; unlike the chat receiver, it does not check the thread.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KastChatUserReceiver extends BroadcastReceiver {
	final KastChatActivity activity;

	KastChatUserReceiver(KastChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("cmuid");
		activity.updateDeletedMessage(id);
	}
}
