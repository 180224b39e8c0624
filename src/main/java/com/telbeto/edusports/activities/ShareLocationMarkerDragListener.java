/*
 * Tracks a draggable map marker for ShareLocation: only the end of a drag acts, storing the
 * marker's final position on the activity as strings and animating the camera to it.
 */
package com.telbeto.edusports.activities;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

class ShareLocationMarkerDragListener implements GoogleMap.OnMarkerDragListener {
    final ShareLocation activity;

    ShareLocationMarkerDragListener(ShareLocation shareLocation) {
        activity = shareLocation;
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

    @Override
    public void onMarkerDrag(Marker arg0) {

    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {

        LatLng newPosition = arg0.getPosition();

        Double lat = newPosition.latitude;
        Double lng = newPosition.longitude ;

        // Double.toString gives plain decimals such as 12.5 for ordinary coordinates, but a
        // magnitude below 0.001, such as 0.0001, becomes 1.0E-4.
        activity.latitude = lat.toString();
        activity.longitude = lng.toString();

        activity.map.animateCamera(CameraUpdateFactory
                .newLatLng(arg0.getPosition()));

    }
}
