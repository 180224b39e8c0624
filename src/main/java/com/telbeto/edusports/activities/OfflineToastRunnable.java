/*
 * Runnable for the kast screen that shows the short kast_comments_offline toast through the app's
 * shared instance; the activity is used only to resolve the string resource.
 */
package com.telbeto.edusports.activities;

import android.widget.Toast;

import com.telbeto.edusports.R;

import com.telbeto.edusports.core.basecore.AppCore;

/** Tells the user the next kasts cannot be fetched offline. */
class OfflineToastRunnable implements Runnable {
    final WS_KastActivity activity;

    OfflineToastRunnable(WS_KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppCore.AppState.instance.showToast(activity.getString(R.string.kast_comments_offline), Toast.LENGTH_SHORT);
    }
}
