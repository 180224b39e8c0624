package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ComposeMessageOkListener implements DialogInterface.OnClickListener {
	final ComposeUploadCallback callback;

	ComposeMessageOkListener(ComposeUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final ComposeMessageActivity activity = callback.activity;
		// A nonzero kastId returns RESULT_OK. Otherwise the custom code 1033 lets the caller tell
		// the two cases apart.
		// The flag makes the inbox reload its list.
		Intent submitted = new Intent().putExtra("isDraftSubmitted", 1);
		if(activity.kastId != 0){
			activity.setResult(Activity.RESULT_OK,submitted);
		}
		else{
			activity.setResult(1033,submitted);
		}
		activity.thisActivity.finish();
	}
}
