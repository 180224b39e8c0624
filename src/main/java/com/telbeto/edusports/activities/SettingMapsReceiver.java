package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.n.a.b_2;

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
        b_2.a(settingsActivity.activity).a(settingsActivity.locationReceiver);
        settingsActivity.showCurrentLocation();
    }
}
