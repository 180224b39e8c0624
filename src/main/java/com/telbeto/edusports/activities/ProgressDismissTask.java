/*
 * Runnable that dismisses the progress dialog it was given; the gallery sync listener posts it to
 * run after a delay.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;

class ProgressDismissTask implements Runnable {
	final ProgressDialog progressDialog;
	final GallerySyncDialogListener owner;
	
	ProgressDismissTask(GallerySyncDialogListener listener, ProgressDialog dialog){
		owner = listener;
		progressDialog = dialog;
	}

	@Override
	public void run() {
		progressDialog.dismiss();
	}
}
