/*
 * Stores the checked state of whichever multi-choice item was tapped in the activity's single
 * optionChecked flag, whatever the item index.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class HomeChoiceListener implements DialogInterface.OnMultiChoiceClickListener{
	final HomeActivity activity;

	HomeChoiceListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		activity.optionChecked = isChecked;
	}
}
