/*
 * Map screen that draws location points the server sends by local broadcast. A
 * PlotLocationReceiver is registered for both actions in onCreate and unregistered in onDestroy.
 * showTracks stores an array in tracks and draws it with plotHistory, which needs the GoogleMap
 * that arrives asynchronously in onMapReady. The date button opens DatePickerFragment, whose
 * onDateSet calls setDate to record the day and clear the map.
 */
package com.telbeto.edusports.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Map of location history and tracks that the server sends ("LOCATION_HISTORY",
 * "AVAILABLE_TRACKS"), with a date picker for the day shown.
 */
public class PlotLocationActivity extends BaseActivity implements OnMapReadyCallback {
    ProgressDialog progressDialog;
    GoogleMap map;
    JsonArray tracks;
    /**
     * selectedDate starts empty, so points drawn before a day is picked get a marker with an empty
     * title.
     */
    String selectedDate = "";
    private final BroadcastReceiver receiver = new PlotLocationReceiver(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_plot_location);
        findViewById(R.id.plot_location_date).setOnClickListener(new PlotLocationDatePickerClickListener(this));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.plot_location_map)).getMapAsync(this);
        IntentFilter filter = new IntentFilter("AVAILABLE_TRACKS");
        filter.addAction("LOCATION_HISTORY");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs, map is null and plotHistory returns false without drawing.
        map = googleMap;
    }

    void setTracks(JsonArray tracks) {
        this.tracks = tracks;
    }

    void showTracks(JsonArray tracks) {
        setTracks(tracks);
        plotHistory(tracks);
    }

    /**
     * Draws the points (fields lat / log, as the app posts its location) joined by a line, and
     * moves the camera to the last one. Returns false when no point could be drawn.
     */
    boolean plotHistory(JsonArray points) {
        PolylineOptions line = new PolylineOptions().color(Color.parseColor("#ff52a9ff"));
        LatLng last = null;
        for (JsonElement element : points) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject point = element.getAsJsonObject();
            // Elements that are not objects, or that lack either key, are skipped, so the polyline
            // joins only the valid points in array order.
            if (point.has("lat") && point.has("log")) {
                last = new LatLng(point.get("lat").getAsDouble(), point.get("log").getAsDouble());
                line.add(last);
            }
        }
        // The check comes after the loop, so points that arrive before the map is ready are not
        // drawn and the method returns false.
        if (last == null || map == null) {
            return false;
        }
        map.addPolyline(line);
        map.addMarker(new MarkerOptions().position(last).title(selectedDate));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(last, 15.0f));
        return true;
    }

    /** A new day clears what the map shows. */
    void setDate(int year, int month, int day) {
        // DatePicker months are zero based, hence month + 1: year 7, month 0, day 9 formats with
        // padding as "0007-01-09".
        selectedDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
        ((Button) findViewById(R.id.plot_location_date)).setText(selectedDate);
        // The map may not be ready when a day is picked. Clearing it removes the previous line and
        // marker.
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Must stay public static with a no-argument constructor so the fragment manager can recreate
     * it. Its activity is cast to PlotLocationActivity, so it must be shown from that screen.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            // The picker opens on today's date from the device calendar.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.setOnKeyListener(new PlotLocationKeyListener((PlotLocationActivity) getActivity()));
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((PlotLocationActivity) getActivity()).setDate(year, month, day);
        }
    }
}
