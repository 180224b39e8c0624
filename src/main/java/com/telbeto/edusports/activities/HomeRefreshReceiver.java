/*
 * Broadcast receiver that marks the home activity as needing a refresh and, once its list adapter
 * exists, calls onResume directly so the refresh is applied right away.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeRefreshReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    HomeRefreshReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.needsRefresh = true;
        if(activity.listAdapter!=null) {
            activity.onResume();
        }
    }
}
