/*
 * Broadcast receiver that calls the kast activity's refresh for every broadcast it gets, reading
 * neither the action nor the extras.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KastRefreshReceiver extends BroadcastReceiver {
    final KastActivity activity;

    KastRefreshReceiver(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refresh();
    }
}
