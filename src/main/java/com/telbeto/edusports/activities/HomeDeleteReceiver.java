/*
 * Broadcast receiver for the home screen that either ends the session or refreshes channels and
 * badges, then rebuilds the options menu.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

class HomeDeleteReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    HomeDeleteReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null) {
            // A DELETE_REQUEST of type 3 clears the session and finishes; the return skips both
            // the refresh and the menu update.
            if (intent.getAction().equals("DELETE_REQUEST") && intent.getIntExtra("type", 1) == 3) {
                AppCore.AppState.clearSession();
                activity.finish();
                return;
            }
            // Status 0, status 8 or user id 0 each skip the refresh.
            if (AppSettings.status != 0 && AppSettings.userId != 0 && AppSettings.status != 8) {
                activity.refreshChannels();
                activity.refreshBadges();
            }
        }
        // Also reached for a null intent.
        activity.invalidateOptionsMenu();
    }
}
