/*
 * Map screen with two modes chosen by the activityFrom extra. It either shows the stored current
 * location with a button that posts the device's location to the server, or it shows a location
 * passed in with a message. The map arrives asynchronously, and both marker methods skip drawing
 * while it is null, so drawing done in onCreate usually has no effect and setupMap draws the
 * chosen mode's marker later. postLocation sends the device id and coordinates as an authenticated
 * form POST and reports whether the JSON reply has StatusValue 1.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity {
    /**
     * This class never assigns it; it stays null until set from outside, and both marker methods
     * skip drawing while it is null.
     */
    public GoogleMap map;

    /**
     * Draws one marker at the coordinates stored in networkChecker and zooms the camera to level
     * 15, but only when locationStatus is 1. The coordinates are strings parsed with
     * Double.parseDouble, so a non-numeric value throws NumberFormatException.
     */
    final void showCurrentLocation() {
        if (this.map != null && AppCore.AppState.networkChecker.locationStatus == 1) {
            this.map.clear();
            this.map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(AppCore.AppState.networkChecker.latitude), Double.parseDouble(AppCore.AppState.networkChecker.longitude))).title("Current Location").draggable(false));
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(AppCore.AppState.networkChecker.latitude), Double.parseDouble(AppCore.AppState.networkChecker.longitude)), 15.0f));
        }
    }

    /**
     * Asks the map fragment for its map with a MapReadyListener unless a map is already held. A
     * NullPointerException, for example when the a_map_mapView fragment is not found, is ignored,
     * and the screen then runs without a map.
     */
    private void initMap() {
        try {
            if (this.map == null) {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.a_map_mapView)).getMapAsync(new MapReadyListener(this));
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Marks the locationLat and locationLong extras of the launching intent and zooms to level 15.
     * The set-location button is hidden even while the map is null, and a missing or non-numeric
     * extra makes Double.parseDouble throw.
     */
    public void showMessageLocation() {
        Intent intent = getIntent();
        String latitude = intent.getStringExtra("locationLat");
        String longitude = intent.getStringExtra("locationLong");
        findViewById(R.id.a_map_setlocationbutton).setVisibility(View.INVISIBLE);
        if (this.map != null) {
            this.map.clear();
            this.map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title("Current Location").draggable(false));
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 15.0f));
        }
    }

    /**
     * Runs once the map is ready (MapReadyListener): draws the marker of the mode the screen was
     * opened in, which onCreate could not draw while the map was still null.
     */
    void setupMap() {
        // Any activityFrom other than Message, including Setting, draws the stored current
        // location.
        if ("Message".equals(getIntent().getStringExtra("activityFrom"))) {
            showMessageLocation();
        } else {
            showCurrentLocation();
        }
    }

    /**
     * Sets up the Setting mode. It draws the stored location if there is one and relabels the
     * button with the update-location text when locationStatus is 1. It then attaches
     * SetLocationClickListener, which posts the device's last known location.
     */
    public void setupSetLocationButton() {
        showCurrentLocation();
        if (AppCore.AppState.networkChecker.locationStatus == 1) {
            ((Button) findViewById(R.id.a_map_setlocationbutton)).setText(getString(R.string.title_btn_updatelocation));
        }

        ((Button) findViewById(R.id.a_map_setlocationbutton)).setOnClickListener(new SetLocationClickListener(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map);
        // getMapAsync delivers the map later, so the drawing calls below usually find it null and
        // only the button setup takes effect.
        initMap();
        // Block screenshots when the secure-screen setting is on
        if (AppSettings.secureScreen == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                // The same value is passed as flags and as mask, so only that one bit of the
                // window flags is changed.
                getWindow().setFlags(8192, 8192);
            }
        }

        getIntent();
        String stringExtra = getIntent().getStringExtra("activityFrom");
        // activityFrom must be present, or equals throws a NullPointerException. Values other than
        // Setting and Message get neither the button setup nor a message marker here.
        if (stringExtra.equals("Setting")) {
            setupSetLocationButton();
        } else if (stringExtra.equals("Message")) {
            showMessageLocation();
        }
        AppCore.AppState.networkChecker.setCurrentActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The settings item is consumed without any action; every other item goes to the base
        // class.
        return menuItem.getItemId() == R.id.action_settings || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Posts deviceid, lat and log as a URL-encoded form to networkChecker's locationUrl, with
     * Basic authentication built from authUser and authPassword. It reads the whole reply and
     * returns true only if the reply's JSON StatusValue is 1. Protocol, I/O and JSON errors return
     * false, and the connection manager is shut down in every case.
     */
    public boolean postLocation(String latitude, String longitude) {
        // The thread policy is replaced with one that permits network use, because the request
        // runs synchronously on the caller's thread, which is the UI thread when this is called
        // from a click.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        String deviceId = AppCore.AppState.networkChecker.deviceId;
        boolean success = false;
        HttpClient defaultHttpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(AppCore.AppState.networkChecker.locationUrl);
        httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
        httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
        // Base64 flag 2 is NO_WRAP, so the header value ends without a newline.
        httpPost.addHeader("Authorization", "Basic " + Base64.encodeToString((AppCore.AppState.networkChecker.authUser + ":" + AppCore.AppState.networkChecker.authPassword).getBytes(), 2));
        ArrayList arrayList = new ArrayList();
        arrayList.add(new BasicNameValuePair("deviceid", deviceId));
        arrayList.add(new BasicNameValuePair("lat", latitude));
        // The longitude goes under the key log; for example, 12.5 and 77.6 are sent as
        // deviceid=<id>&lat=12.5&log=77.6.
        arrayList.add(new BasicNameValuePair("log", longitude));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(arrayList));
            InputStream content = defaultHttpClient.execute(httpPost).getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(content));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            bufferedReader.close();
            JSONObject jSONObject = new JSONObject(sb.toString());
            // A missing StatusValue throws JSONException, so it also yields false.
            if (jSONObject.getInt("StatusValue") == 1) {
                success = true;
            }
        } catch (ClientProtocolException ignored) {
        } catch (IOException ignored) {
        } catch (JSONException ignored) {
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }

        return success;
    }
}
