/*
 * Receives a location broadcast and, only while the profile activity is waiting for one, saves the
 * pending profile data with the intent's latitude and longitude strings.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class ProfileLocationReceiver extends BroadcastReceiver {
    final ProfileActivity activity;

    ProfileLocationReceiver(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.waitingForLocation) {
            activity.saveProfileLocation(activity.pendingProfileData, activity.pendingProfileExtra, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            // The location service is stopped unless location tracking is on. The wait flag is
            // then cleared so later broadcasts are ignored.
            if (!new ChannelDatabase(context).isLocationTrackingOn()) {
                AppCore.AppState.stopLocationService();
            }
            activity.waitingForLocation = false;
        }
    }
}
