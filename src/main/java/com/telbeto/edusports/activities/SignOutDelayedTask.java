/*
 * Runnable that finishes the activity held by the settings screen along with the activities below
 * it in its task that share its affinity, then asks the shared NetworkChecker to launch the home
 * screen.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.basecore.AppCore;

class SignOutDelayedTask implements Runnable {
    final SettingListActivity activity;

    SignOutDelayedTask(SettingListActivity settingListActivity) {
        this.activity = settingListActivity;
    }

    @Override
    public void run() {
        this.activity.activity.finishAffinity();
        AppCore.AppState.networkChecker.launchHome();
    }
}
