package com.telbeto.edusports.activities;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * When the map is ready, stores it on the activity and, with location permission, turns on the
 * my-location layer before calling setupMap.
 */
class MapReadyListener implements OnMapReadyCallback
{

    final MapActivity activity;

    MapReadyListener(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        activity.map = googleMap;

        if (activity.map == null) {
            AppCore.AppState.viewUtils.showToast(activity.getString(R.string.toast_errmapcreation), 1);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            activity.map.setMyLocationEnabled(true);
        }
        activity.setupMap();
    }
}
