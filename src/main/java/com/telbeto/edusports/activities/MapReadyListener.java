package com.telbeto.edusports.activities;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * When the map is ready, stores it on the activity and turns on the my-location layer before
 * calling setupMap.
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
        activity.map.setMyLocationEnabled(true);

        if (activity.map == null) {
            AppCore.AppState.viewUtils.showToast(activity.getString(R.string.toast_errmapcreation), 1);
        }
        activity.setupMap();
    }
}
