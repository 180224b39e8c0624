/*
 * Runs the home activity's confirmAction when its dialog button is pressed, whatever button index
 * is reported.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class HomeDialogConfirmListener implements DialogInterface.OnClickListener {
	final HomeActivity activity;

	HomeDialogConfirmListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.confirmAction();
	}
}
