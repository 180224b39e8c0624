/*
 * Lets the user share a map location in chat. The activity starts at the best known location,
 * shows the map with a draggable marker and, on Share, takes a map snapshot. It writes the
 * snapshot as a PNG and returns its path with the coordinates. The share button is enabled once
 * the map is ready and disabled while a snapshot is pending.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a location to share in chat: a draggable marker starts at the user's location, and Share
 * returns a picture of the map ("filePath") with "latitude" and "longitude" (request 1017).
 */
public class ShareLocation extends BaseActivity implements OnMapReadyCallback, GoogleMap.SnapshotReadyCallback, View.OnClickListener {
    /**
     * Coordinates kept as strings, returned as they stand at save time; "0","0" remains when no
     * location source gave a value.
     */
    String latitude = "0";
    String longitude = "0";
    GoogleMap map;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share_location);
        NetworkChecker checker = AppCore.AppState.networkChecker;
        // The session's stored coordinates win; the location provider is tried only when either
        // one is null or empty.
        if (checker.latitude != null && !checker.latitude.isEmpty() && checker.longitude != null && !checker.longitude.isEmpty()) {
            latitude = checker.latitude;
            longitude = checker.longitude;
        } else if (AppCore.AppState.locationProvider != null && AppCore.AppState.locationProvider.getLocation() != null) {
            LatLng latLng = AppCore.AppState.locationProvider.getLatLng();
            latitude = String.valueOf(latLng.latitude);
            longitude = String.valueOf(latLng.longitude);
        }
        findViewById(R.id.share_location_button).setOnClickListener(this);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.share_location_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Both strings must parse as numbers, which holds for the defaults and for String.valueOf
        // of a double.
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        map.addMarker(new MarkerOptions().position(latLng).title("Drag to the place to share").draggable(true));
        map.setOnMarkerDragListener(new ShareLocationMarkerDragListener(this));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
        // Enabled only here, once map has been assigned, because onClick uses map.
        findViewById(R.id.share_location_button).setEnabled(true);
    }

    /** Share: the map picture is taken first and the result is set once it is saved. */
    @Override
    public void onClick(View v) {
        // Disabled so a second tap cannot start another snapshot before this one finishes.
        v.setEnabled(false);
        map.snapshot(this);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        File dir = new File(getFilesDir(), "LK/imageprocesser");
        dir.mkdirs();
        // A millisecond timestamp keeps each saved picture's name distinct.
        File file = new File(dir, "location_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write error the button is re-enabled so the user can try again.
            AppCore.AppState.networkChecker.showToast("Unable to share location", 0);
            findViewById(R.id.share_location_button).setEnabled(true);
            return;
        }
        // The caller reads filePath, latitude and longitude from this result.
        setResult(Activity.RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath())
                .putExtra("latitude", latitude).putExtra("longitude", longitude));
        finish();
    }
}
