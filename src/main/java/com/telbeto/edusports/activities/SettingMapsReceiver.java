/*
 * Finishes a location lookup in SettingMapsActivity when its broadcast arrives: it dismisses the
 * progress dialog if shown, unregisters the activity's locationReceiver and calls
 * showCurrentLocation.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class SettingMapsReceiver extends BroadcastReceiver {
    final SettingMapsActivity settingsActivity;

    SettingMapsReceiver(SettingMapsActivity activity) {
        super();
        settingsActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (settingsActivity.progressDialog != null && settingsActivity.progressDialog.isShowing()) {
            settingsActivity.progressDialog.dismiss();
        }
        // The LocalBroadcastManager is taken from the activity's activity field, not from the
        // context argument. After this, locationReceiver gets no further local broadcasts until it
        // is registered again.
        LocalBroadcastManager.getInstance(settingsActivity.activity).unregisterReceiver(settingsActivity.locationReceiver);
        settingsActivity.showCurrentLocation();
    }
}
