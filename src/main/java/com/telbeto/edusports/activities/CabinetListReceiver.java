/*
 * Broadcast receiver bound to one cabinet list screen; every intent it receives, whatever its
 * action or extras, makes that screen reload its list.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CabinetListReceiver extends BroadcastReceiver {
    private final CabinetListActivity cabinetListActivity;

    CabinetListReceiver(CabinetListActivity cabinetListActivity) {
        super();
        this.cabinetListActivity = cabinetListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        cabinetListActivity.reloadList();
    }
}
