/*
 * Runnable that finishes the settings activity together with the activities below it in its
 * affinity, then opens the session's next screen.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.basecore.AppCore;

class SettingsLogoutRunnable implements Runnable {
    final SettingListActivity activity;
    SettingsLogoutRunnable(SettingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.finishAffinity();
        AppCore.AppState.session.openNextScreen();
    }
}
