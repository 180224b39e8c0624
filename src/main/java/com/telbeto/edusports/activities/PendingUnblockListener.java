/*
 * Resets app data and clears the device_blocked preference, then restarts the app from its
 * launcher entry, the same way as PendingRestartListener.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telbeto.edusports.core.basecore.AppCore;

class PendingUnblockListener implements DialogInterface.OnClickListener {
	final PendingActivity pendingActivity;

	PendingUnblockListener(PendingActivity pendingActivity) {
		this.pendingActivity = pendingActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppCore.AppState.resetData();
		// Prefs are reloaded after resetData, so the write below goes to the preferences file
		// named by prefsName, opened in mode 0, which is MODE_PRIVATE.
		AppCore.prefs = pendingActivity.getSharedPreferences(AppCore.prefsName,0);
		SharedPreferences.Editor prefsedit = AppCore.prefs.edit();
		prefsedit.putBoolean("device_blocked",false);
		// commit writes synchronously, which matters because the process exits right after; an
		// asynchronous apply could be lost.
		prefsedit.commit();
		Intent mStartActivity = Intent.makeRestartActivityTask(AppCore.AppState.getPackageManager().getLaunchIntentForPackage(AppCore.AppState.getPackageName()).getComponent());
		AppCore.AppState.startActivity(mStartActivity);
		System.exit(0);
	}
}
