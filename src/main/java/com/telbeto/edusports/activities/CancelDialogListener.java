/*
 * Dialog button handler with an empty onClick, so pressing the button only triggers the dialog's
 * standard dismissal.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener owner;
	
	CancelDialogListener(SettingItemClickListener listener){
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
