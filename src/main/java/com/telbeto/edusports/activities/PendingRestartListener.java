/*
 * Resets app data, then restarts the app from its launcher entry and ends the current process.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;

class PendingRestartListener implements DialogInterface.OnClickListener {
	final PendingActivity pendingActivity;

	PendingRestartListener(PendingActivity pendingActivity) {
		this.pendingActivity = pendingActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppCore.AppState.resetData();
		// makeRestartActivityTask clears the existing task, so the launcher activity starts again
		// at the root.
		Intent mStartActivity = Intent.makeRestartActivityTask(AppCore.AppState.getPackageManager().getLaunchIntentForPackage(AppCore.AppState.getPackageName()).getComponent());
		AppCore.AppState.startActivity(mStartActivity);
		// The process ends right after the restart intent is sent, so no code after this call
		// runs.
		System.exit(0);
	}
}
