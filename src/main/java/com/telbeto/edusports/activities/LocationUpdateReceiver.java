/*
 * Receives location broadcasts for IntroFormActivity and acts only while its locationPending flag
 * is set: it submits the pending form item with the latitude and longitude extras. It then stops
 * location updates unless tracking is enabled in the channel database. Finally it clears the flag,
 * so later broadcasts are ignored.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.ChannelDatabase;

class LocationUpdateReceiver extends BroadcastReceiver {
    final IntroFormActivity activity;

    LocationUpdateReceiver(IntroFormActivity introFormActivity) {
        this.activity = introFormActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.locationPending) {
            IntroFormActivity introFormActivity = this.activity;
            introFormActivity.submitLocationForm(introFormActivity.formItemKey, this.activity.formItemType, intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            if (!new ChannelDatabase(context).isTrackingEnabled()) {
                AppCore.AppState.stopLocationUpdates();
            }
            this.activity.locationPending = false;
        }
    }
}
