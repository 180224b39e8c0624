/*
 * Map screen that shows the device's stored location and, for the ReceptRange request, a circle
 * whose 1 to 100 km radius comes from a seek bar. onCreate requests the map and builds a Google
 * API client for location services. The client connects only after onMapReady has the map. On
 * connection, the last known location is saved to the channel database, reloaded into the shared
 * NetworkChecker, drawn and confirmed with a toast, and then the client disconnects. The
 * requestFrom extra must be present, because both onCreate and onMapReady compare it.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.ChannelDatabase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public Activity activity;
    public GoogleApiClient apiClient;
    /**
     * Taken from AppCore when the activity object is created; the latitude and longitude read from
     * it are strings.
     */
    public NetworkChecker appState = AppCore.AppState.networkChecker;
    Intent intent;
    GoogleMap map;

    /**
     * Adds a My Location marker at the stored coordinates and centres on it, zooming to level 12
     * only when z is true. It does nothing while either coordinate is null or empty. The map must
     * already be set, and the map is not cleared first, so each call adds another marker.
     */
    public void showMyLocation(boolean z) {
        ViewUtils state = this.appState;
        if (state.latitude != null && state.longitude != null) {
            String str = state.latitude;
            if (!str.isEmpty() && !this.appState.longitude.isEmpty()) {
                LatLng latLng = new LatLng(Double.parseDouble(this.appState.latitude), Double.parseDouble(this.appState.longitude));
                this.map.addMarker(new MarkerOptions().position(latLng).title("My Location"));
                this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                if (z) {
                    this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(this.appState.latitude), Double.parseDouble(this.appState.longitude)), 12.0f));
                }
            }
        }
    }

    /**
     * Redraws the range view: it clears the map, zooms according to the seek bar, and draws a
     * circle of that many kilometres plus a marker. A value of 0 counts as 1 km, which matches the
     * label in setupRangeSeekBar.
     */
    public void showLocationCircle() {
        ViewUtils state = this.appState;
        if (state.latitude != null && state.longitude != null) {
            String str = state.latitude;
            boolean isEmpty = false;
            if (!str.isEmpty() && !this.appState.longitude.isEmpty()) {
                LatLng latLng = new LatLng(Double.parseDouble(this.appState.latitude), Double.parseDouble(this.appState.longitude));
                SeekBar seekBar = (SeekBar) findViewById(R.id.loc_seekbar);
                this.map.clear();
                // Zoom out as the range grows, but not below level 7
                float progress = 11.5f - ((float) ((seekBar.getProgress() == 0 ? 1 : seekBar.getProgress()) / 10));
                if (progress < 7.0f) {
                    progress = 7.0f;
                }
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, progress));
                CircleOptions center = new CircleOptions().center(latLng);
                if (seekBar.getProgress() <= 0) {
                    isEmpty = true;
                }
                // The radius is in metres, so progress 45 draws a 45000 m circle, and 0 or below
                // draws 1000 m.
                this.map.addCircle(center.radius((double) (isEmpty ? 1000 : seekBar.getProgress() * 1000)).strokeColor(Color.parseColor("#ff52a9ff")));
                this.map.addMarker(new MarkerOptions().position(latLng).title("My Location"));
            }
        }
    }

    /**
     * Shows the range controls, limits the bar to 0–100 and attaches RangeSeekBarListener with the
     * label. The starting value comes from the currentRange extra, defaulting to 0, and the label
     * shows 0 as 1 KM.
     */
    public void setupRangeSeekBar() {
        findViewById(R.id.seekbarlayout).setVisibility(View.VISIBLE);
        SeekBar seekBar = (SeekBar) findViewById(R.id.loc_seekbar);
        seekBar.setMax(100);
        TextView textView = (TextView) findViewById(R.id.loc_seektext);
        seekBar.setOnSeekBarChangeListener(new RangeSeekBarListener(this, textView));
        seekBar.setProgress(this.intent.getIntExtra("currentRange", 0));
        textView.setText((seekBar.getProgress() == 0 ? 1 : seekBar.getProgress()) + " KM ");
    }

    /**
     * Requests the map, shows the range controls for ReceptRange requests, and builds the API
     * client only if none exists yet. A missing requestFrom extra makes equals throw.
     */
    public void initMapAndClient() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        if (this.intent.getStringExtra("requestFrom").equals("ReceptRange")) {
            setupRangeSeekBar();
        }
        if (this.apiClient == null) {
            this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // This is a one-shot read. A null location changes nothing, and the client is disconnected
        // in either case.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (lastLocation != null) {
            new ChannelDatabase(getApplicationContext()).saveLocation(String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()));
            this.appState.loadLocation();
            showMyLocation(true);
            // Toast length 1 is a long toast; the location is stored as strings so that
            // loadLocation reads it back from the database.
            this.appState.showToast(getString(R.string.toast_locationdone), 1);
        }
        this.apiClient.disconnect();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_maps);
        this.activity = this;
        this.intent = getIntent();
        initMapAndClient();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        showMyLocation(true);
        // This runs after showMyLocation, and showLocationCircle clears the map first, so the
        // range view replaces the plain marker.
        if (this.intent.getStringExtra("requestFrom").equals("ReceptRange")) {
            showLocationCircle();
        }
        // The last-location read draws on the map, so it starts once the map is ready.
        this.apiClient.connect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The settings item is consumed with no action; other items fall through to the base
        // class.
        return menuItem.getItemId() == R.id.action_settings || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Connection failures and suspensions are ignored, so no fresh location is read and the map
     * keeps whatever was drawn from the stored coordinates.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
