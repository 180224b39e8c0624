/*
 * Dismisses the dialog whose button was pressed; no activity method is called.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class HomeDialogDismissListener implements DialogInterface.OnClickListener {
	final HomeActivity activity;

	HomeDialogDismissListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
