/*
 * Finishes a nearby-channel fetch for DirectoryNewActivity: it dismisses the loading dialog when
 * shown, cancels the GetNearby request, gives the list view back to the refresh layout, saves
 * activity.nearbyList under channelId in ChannelDatabase and unregisters the activity's
 * nearbyReceiver from LocalBroadcastManager.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class DirectoryNewRefreshReceiver extends BroadcastReceiver {
    final DirectoryNewActivity activity;

    DirectoryNewRefreshReceiver(DirectoryNewActivity directoryNewActivity) {
        activity = directoryNewActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null and isShowing checks let this run when no dialog was ever created or it is
        // already gone.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        activity.requestManager.cancel("GetNearby");

        activity.refreshLayout.setListView(activity.listView);

        ChannelDatabase channelDatabase = new ChannelDatabase(AppCore.appState);

        channelDatabase.saveNearbyChannels(activity.channelId, activity.nearbyList);

        LocalBroadcastManager
                .getInstance(activity.context)
                .unregisterReceiver(activity.nearbyReceiver);

    }
}
