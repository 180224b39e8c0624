/*
 * Map screen in its settings mode. When location access is granted, it registers a local receiver
 * for LOCATION_UPDATE broadcasts, shows a wait dialog and asks for a location fix. onDestroy
 * undoes that setup and stops location updates unless tracking is switched on in the channel
 * database.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * My location, from the settings: the map screen in its "Setting" mode, which first asks for a
 * fresh location fix (SettingMapsReceiver takes it) so that the set-location button has one.
 */
public class SettingMapsActivity extends MapActivity {
    Activity activity;
    BroadcastReceiver locationReceiver;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        // Without location access, no receiver, dialog or request is created; the null checks in
        // onDestroy rely on that.
        if (!AppCore.AppState.hasLocationAccess(this)) return;
        locationReceiver = new SettingMapsReceiver(this);
        // Registered before the request is made, so a fix broadcast soon after the request is not
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        AppCore.AppState.requestLocation();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early, so there is nothing to unregister.
        if (locationReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Location updates keep running only when tracking is switched on in the database;
        // otherwise they are stopped when this screen closes.
        if (!new ChannelDatabase(this).isLocationTrackingOn()) AppCore.AppState.stopLocationUpdates();
        super.onDestroy();
    }
}
