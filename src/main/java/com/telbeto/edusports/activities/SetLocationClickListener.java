/*
 * Handles MapActivity's set-location button. When a network is available, it posts the passive
 * provider's last known location through postLocation. On success it saves and reloads that
 * location, redraws the map, and if the FromPending extra is true it goes home and closes the
 * screen. A missing location or a failed post each show a long error toast.
 */
package com.telbeto.edusports.activities;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;

class SetLocationClickListener implements View.OnClickListener {
    final MapActivity activity;

    SetLocationClickListener(MapActivity mapActivity) {
        this.activity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        // With no network the click does nothing and no message is shown.
        if (!AppCore.AppState.networkChecker.isNetworkAvailable()) {
            return;
        }

        LocationManager locationManager = (LocationManager) this.activity.getSystemService("location");
        // The passive provider only returns a fix that some other request already obtained, so it
        // can be null even when location is switched on.
        Location lastKnownLocation = locationManager.getLastKnownLocation("passive");

        if (lastKnownLocation == null) {
            NetworkChecker networkChecker = AppCore.AppState.networkChecker;
            networkChecker.showToast(this.activity.getString(R.string.toast_gpsnoton), 1);
        } else if (this.activity.postLocation(String.valueOf(lastKnownLocation.getLatitude()), String.valueOf(lastKnownLocation.getLongitude()))) {
            new ChannelDatabase(this.activity.getApplicationContext()).saveLocation(String.valueOf(lastKnownLocation.getLatitude()), String.valueOf(lastKnownLocation.getLongitude()));
            AppCore.AppState.networkChecker.loadLocation();
            this.activity.showCurrentLocation();
            if (this.activity.getIntent().getBooleanExtra("FromPending", false)) {
                AppCore.AppState.networkChecker.launchHome();
                this.activity.finish();
            }
        } else {
            NetworkChecker networkChecker2 = AppCore.AppState.networkChecker;
            networkChecker2.showToast(this.activity.getString(R.string.toast_errlocupdate), 1);
        }
    }
}
