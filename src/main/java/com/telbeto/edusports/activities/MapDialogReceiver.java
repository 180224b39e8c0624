/*
 * Handles the broadcast the map dialog waits for: it dismisses the progress dialog if shown,
 * unregisters the activity's locationReceiver from LocalBroadcastManager and calls
 * showFoundLocation.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class MapDialogReceiver extends BroadcastReceiver {
    final MapDialogActivity mapActivity;

    MapDialogReceiver(MapDialogActivity eMapDialogActivity) {
        super();
        mapActivity = eMapDialogActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mapActivity.progressDialog != null && mapActivity.progressDialog.isShowing()) {
            mapActivity.progressDialog.dismiss();
        }
        // After this, the activity's locationReceiver gets no further local broadcasts until it is
        // registered again.
        LocalBroadcastManager.getInstance(mapActivity).unregisterReceiver(mapActivity.locationReceiver);
        mapActivity.showFoundLocation();
    }
}
