/*
 * Closes the pending activity when the dialog button is pressed; the dialog and button index are
 * not used.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class PendingFinishListener implements DialogInterface.OnClickListener {
	final PendingActivity activity;

	PendingFinishListener(PendingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
