/*
 * When run, looks up the chat frame view and hands it to the activity's revealFrame.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.R;

class KastChatFrameRunnable implements Runnable {
	final KastActivity activity;

	KastChatFrameRunnable(KastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.revealFrame(activity.findViewById(R.id.a_kast_chatframe));
	}
}
