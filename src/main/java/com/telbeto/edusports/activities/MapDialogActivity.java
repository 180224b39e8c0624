/*
 * Dialog-styled screen that shows the device's location on a map and lets the user confirm it with
 * the Set button. Once the map is ready and fine-location permission is granted, one of two things
 * happens. If the app's location provider already exists, it shows that provider's location.
 * Otherwise it registers for LOCATION_UPDATE broadcasts, starts location updates and shows a
 * cancelable progress dialog. A found location gets a marker and enables Set with a
 * ConfirmLocationClickListener bound to those coordinates; until then Set stays disabled.
 */
package com.telbeto.edusports.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.utils.PermissionChecker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapDialogActivity extends BaseActivity implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    ProgressDialog progressDialog;
    Dialog dialog;
    BroadcastReceiver locationReceiver = new MapDialogReceiver(this);
    /**
     * Set in onMapReady; showFoundLocation draws on it without a null check, so it must run only
     * after the map has arrived.
     */
    private GoogleMap map;

    /**
     * Registers the location receiver, starts app-wide location updates and shows the Fetching
     * Location progress dialog. The dialog is created once and reused, and show is skipped while
     * it is already visible, so repeated calls do not stack dialogs.
     */
    private void startLocationFetch() {
        LocalBroadcastManager.getInstance(this).registerReceiver(this.locationReceiver, new IntentFilter("LOCATION_UPDATE"));
        AppCore.AppState.startLocationUpdates();
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }

        this.progressDialog.setMessage("Fetching Location...");
        this.progressDialog.setCancelable(true);
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    private void initMapFragment() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Used only when both the provider and its location exist: it marks the location, centres on
     * it, zooms to level 12 and enables Set for it. Otherwise it shows a short toast (length 0)
     * and does not enable Set.
     */
    final void showFoundLocation() {
        if (AppCore.AppState.locationProvider != null && AppCore.AppState.locationProvider.getLocation() != null) {
            LatLng latLng = AppCore.AppState.locationProvider.getLatLng();
            MarkerOptions position = new MarkerOptions().position(latLng);
            this.map.addMarker(position.title("My Location"));
            // Jumping to the point first means the zoom animation starts from the location rather
            // than from the previous camera position.
            this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
            enableSetButton(latLng);
            return;
        }
        AppCore.AppState.networkChecker.showToast("Unable to Find Location", 0);
    }

    /**
     * Does nothing when needsLocationSettings returns true. Otherwise it starts a fetch when no
     * location provider exists yet, or shows the provider's location straight away.
     */
    private void fetchOrShowLocation() {
        if (!new NetworkChecker(this).needsLocationSettings()) {
            if (AppCore.AppState.locationProvider == null) {
                startLocationFetch();
            } else {
                showFoundLocation();
            }
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request code 201 is handled here. Result -1 (RESULT_OK) starts the fetch, and any
        // other result, such as a cancel, finishes the screen.
        if (i == 201) {
            if (i2 == -1) {
                startLocationFetch();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.dialog = new Dialog(this, R.style.Dialog);
        this.dialog.setContentView(R.layout.activity_map_dialog);
        this.dialog.setTitle("Set Location");
        this.dialog.setCancelable(true);
        this.dialog.setOnCancelListener(new MapDialogCancelListener(this));
        // Back cancels the dialog through MapDialogCancelListener, but a touch outside it does
        // not.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
        // Block screenshots when the secure-screen setting is on
        if (AppSettings.secureScreen == 1) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().setFlags(8192, 8192);
                // The dialog has its own window, so it needs the secure flag set separately from
                // the activity's window.
                this.dialog.getWindow().setFlags(8192, 8192);
            }
        }
        ViewUtils.applyStyle(this.dialog.findViewById(R.id.mapset), 3);
        ViewUtils.applyStyle(this.dialog.findViewById(R.id.mapcancel), 3);
        // Set stays disabled until enableSetButton has a location to confirm.
        this.dialog.findViewById(R.id.mapset).setEnabled(false);
        this.dialog.findViewById(R.id.mapcancel).setOnClickListener(new MapDialogCancelButtonListener(this));
        initMapFragment();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Nothing is fetched here unless isGranted reports true; onRequestPermissionsResult checks
        // the same code, 104.
        if (new PermissionChecker(this, "android.permission.ACCESS_FINE_LOCATION", 104).isGranted()) {
            fetchOrShowLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 104) {
            // A result other than 0 (PERMISSION_GRANTED) shows a toast, and only a granted
            // result runs fetchOrShowLocation.
            if (iArr.length == 1 && iArr[0] != 0) {
                AppCore.AppState.networkChecker.showToast("Location access permission denied", 0);
            } else if (iArr.length == 1) {
                fetchOrShowLocation();
            }
        }
    }

    /**
     * Replaces the Set listener with one bound to this exact position, so each newly found
     * location replaces the earlier one.
     */
    private void enableSetButton(final LatLng latLng) {
        this.dialog.findViewById(R.id.mapset).setEnabled(true);
        this.dialog.findViewById(R.id.mapset).setOnClickListener(new ConfirmLocationClickListener(this, latLng));
    }
}
