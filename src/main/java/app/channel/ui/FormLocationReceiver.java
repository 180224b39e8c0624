/*
 * Broadcast receiver that reads a latitude and longitude pair from the intent and can serve two
 * waiting consumers in one pass. A location field is filled through submitFormLocation with the
 * saved session pair, and a pending form send stores the coordinates and submits the form again.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppState;

/**
 * A location fix for FormListFragment: fills the location field that waited for it
 * (awaitingLocation), or sends the form that waited for it (AppState.locationPending).
 */
class FormLocationReceiver extends BroadcastReceiver {
    final FormListFragment fragment;

    FormLocationReceiver(FormListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String lat = intent.getStringExtra("latitude"), lng = intent.getStringExtra("longitude");
        // Captured before either flag is cleared below, so the stop check at the end still sees
        // that a waiter was served.
        boolean served = fragment.awaitingLocation || AppState.instance.locationPending;
        if (fragment.awaitingLocation) {
            fragment.awaitingLocation = false;
            fragment.submitFormLocation(fragment.sessionId, fragment.sessionToken, lat, lng);
        }
        // The pending flag lives in AppState and is cleared only when this fragment has a form
        // view; with none, it stays set for a later fix.
        if (AppState.instance.locationPending && fragment.formView != null) {
            AppState.instance.locationPending = false;
            fragment.formLat = lat;
            fragment.formLong = lng;
            fragment.formView.submit(true, false);
        }
        // A fix that no waiter asked for never stops updates, and tracking left on keeps them
        // running.
        if (served && !new ChannelDatabase(context).isLocationTrackingEnabled()) AppState.instance.stopLocationUpdates();
    }
}
