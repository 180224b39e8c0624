package com.telbeto.edusports.core.basecore;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.utils.LocationProvider;

/**
 * The application as the screens see it: the one session object under all the names the files
 * use, the local event bus, location requests and the start of the core.
 */
public class AppState extends Application {
    public static AppState instance;

    /** One session object (LKApp.onCreate makes it); the files reach it under these names. */
    public NetworkChecker core, checker, settings, config, session, viewUtils, networkChecker, notifier, deviceHelper,
            manager, toaster, utils, controller, account, service, messages, userData, dataStore, commonUtils;

    /** Null until location is first requested. */
    public LocationProvider locationProvider, location;
    /** Set by a screen that submits once the next location fix arrives. */
    public boolean locationPending;

    /** A link kept by the splash (channel handle, or a user id with "@"), handed to the home screen. */
    public String pendingLink;
    /** A notification payload kept by the splash, handed to the home screen. */
    public Bundle pendingBundle;
    public boolean initialized;

    // ---- Local event bus: every receiver in the app registers with LocalBroadcastManager.

    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void sendBroadcast(Intent intent, boolean local) {
        sendAppBroadcast(intent, local);
    }

    /** local: inside the app only; otherwise a system broadcast. */
    public void sendAppBroadcast(Intent intent, boolean local) {
        if (local) sendBroadcast(intent);
        else super.sendBroadcast(intent);
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean local) {
        if (local) LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        else if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    public void registerFormReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean local) {
        registerLocalReceiver(receiver, filter, local);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver, boolean local) {
        if (local) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        else unregisterReceiver(receiver);
    }

    // ---- Location: fixes arrive as the local broadcast "LOCATION_UPDATE" (extras latitude, longitude).

    public void requestLocation() {
        if (locationProvider == null) location = locationProvider = new LocationProvider(this);
        locationProvider.start();
    }

    public void startLocationUpdates() { requestLocation(); }

    public void stopLocationUpdates() {
        if (locationProvider != null) locationProvider.stop();
    }

    public void stopLocationService() { stopLocationUpdates(); }

    public boolean hasLocationAccess(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission(Context context) { return hasLocationAccess(context); }

    public boolean isLocationEnabled(Context context) { return hasLocationAccess(context); }

    // ---- Start of the core.

    /** Called by the splash: loads the session when asked (or when none is loaded) and connects. */
    public void start(Activity activity, boolean reload) {
        AppCore.startupFlag = false;
        core.setCurrentActivity(activity);
        if (reload || AppFlags.session == null) core.restoreSession();
        initialize();
    }

    /** Connects the messaging client of a registered device (also when woken by a push). */
    public void initialize() {
        if (!core.isSessionActive()) return;
        XmppClient client = XmppClient.getInstance(this);
        AppFlags.instance = client;
        client.connectAsync();
    }

    /** Text put into a message: characters that XML 1.0 cannot carry are dropped. */
    public String escapeText(String text) {
        return text == null ? "" : text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
    }

    public String encodeMessage(String text) { return escapeText(text); }
}
