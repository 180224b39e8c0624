package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Set stores the shown location as the user's location and returns it, as the strings
 * "latitude" and "longitude" that LOCATION_UPDATE also carries.
 */
class ConfirmLocationClickListener implements View.OnClickListener {
    final MapDialogActivity activity;
    final LatLng latLng;

    ConfirmLocationClickListener(MapDialogActivity activity, LatLng latLng) {
        this.activity = activity;
        this.latLng = latLng;
    }

    @Override
    public void onClick(View v) {
        String lat = String.valueOf(latLng.latitude);
        String lon = String.valueOf(latLng.longitude);
        new ChannelDatabase(activity.getApplicationContext()).saveLocation(lat, lon);
        AppCore.AppState.networkChecker.loadLocation();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("latitude", lat).putExtra("longitude", lon));
        activity.dialog.dismiss();
        activity.finish();
    }
}
