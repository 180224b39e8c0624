/*
 * Tracks the device location through LocationManager. start seeds a fix from each enabled provider
 * and registers for updates. Each new fix is stored and broadcast locally. stop unregisters, and
 * the getters read the stored fix.
 */
package com.telbeto.edusports.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Location fixes from the GPS and network providers. Each fix is kept and sent as the local
 * broadcast "LOCATION_UPDATE" with String extras "latitude" and "longitude".
 */
public class LocationProvider implements LocationListener {
    private final Context context;
    private final LocationManager manager;
    /**
     * Newest fix known so far, set by start and onLocationChanged; null until one arrives.
     */
    private Location location;

    public LocationProvider(Context context) {
        // The application context is held so that a listener outliving a screen does not keep that
        // screen alive.
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts updates from every enabled provider; without location permission nothing starts. */
    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) continue;
                Location last = manager.getLastKnownLocation(provider);
                // Keeps the newer of the providers' last fixes; for example, a GPS fix with time
                // 1000 and a network fix with time 2000 leave the network fix.
                if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
                // Asks for updates at most every 10000 ms and 10 m, delivered on the main thread.
                manager.requestLocationUpdates(provider, 10000L, 10f, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission for, or no such, provider
            }
        }
    }

    public void stop() {
        // Removes this listener from every provider that start registered.
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        // Each incoming fix replaces the stored one, whatever its accuracy or provider.
        location = fix;
        Intent intent = new Intent("LOCATION_UPDATE");
        intent.putExtra("latitude", String.valueOf(fix.getLatitude()));
        intent.putExtra("longitude", String.valueOf(fix.getLongitude()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    /** The last fix, or null. */
    public Location getLocation() { return location; }

    public LatLng getLatLng() {
        // Null until some fix has been recorded.
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Alias of getLatLng.
     */
    public LatLng getLastLatLng() { return getLatLng(); }

    public LatLng getLastLocation() { return getLatLng(); }
}
