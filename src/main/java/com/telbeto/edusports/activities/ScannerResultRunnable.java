/*
 * When run, passes the stored activity and QR detections to the scanner's static
 * processDetections.
 */
package com.telbeto.edusports.activities;

import android.util.SparseArray;

class ScannerResultRunnable implements Runnable{
	final ScannerActivity activity;
	final SparseArray qrCodes;

	ScannerResultRunnable(ScannerActivity activity, SparseArray qrCodes) {
		this.activity = activity;
		this.qrCodes = qrCodes;
	}

	@Override
	public void run() {
		ScannerActivity.processDetections(activity,qrCodes);
	}
}
