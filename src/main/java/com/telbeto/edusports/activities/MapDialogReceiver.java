package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.n.a.b_2;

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
        b_2.a(mapActivity).a(mapActivity.locationReceiver);
        mapActivity.showCurrentLocation();
    }
}
