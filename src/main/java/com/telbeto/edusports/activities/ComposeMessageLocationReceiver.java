/*
 * Receives location broadcasts carrying latitude and longitude as string extras and serves two
 * separate waits, the app-wide locationPending flag and the activity's awaitingLocation flag; if
 * both are set, both branches run. Each branch sends with the new coordinates, stops location
 * updates unless tracking is enabled in ChannelDatabase, and clears its flag so later broadcasts
 * skip it.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class ComposeMessageLocationReceiver extends BroadcastReceiver {
    final ComposeMessageActivity activity;

    ComposeMessageLocationReceiver(ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppCore.appState.locationPending) {
            // getStringExtra yields null for a missing extra; the coordinates are stored on the
            // activity before messageSender.send runs.
            activity.latitude = intent.getStringExtra("latitude");

            activity.longitude = intent.getStringExtra("longitude");

            activity.messageSender.send(true, false);

            ChannelDatabase channelDatabase = new ChannelDatabase(context);

            if (!channelDatabase.isTrackingEnabled()) {
                AppCore.appState.stopLocationUpdates();
            }

            AppCore.appState.locationPending = false;
        }

        if (activity.awaitingLocation) {
            activity.sendWithLocation(activity.pendingMessage, activity.pendingAttachment,
                    intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));

            ChannelDatabase channelDatabase = new ChannelDatabase(context);

            if (!channelDatabase.isTrackingEnabled()) {
                AppCore.appState.stopLocationUpdates();
            }

            activity.awaitingLocation = false;
        }
    }
}
