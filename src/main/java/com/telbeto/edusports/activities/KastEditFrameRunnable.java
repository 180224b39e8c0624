/*
 * When run, finds the edit frame view and passes it to the activity's revealFrame, the same way as
 * the chat frame runnable.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.R;

class KastEditFrameRunnable implements Runnable {
	final KastActivity activity;

	KastEditFrameRunnable(KastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.revealFrame(activity.findViewById(R.id.a_kast_editframe));
	}
}
