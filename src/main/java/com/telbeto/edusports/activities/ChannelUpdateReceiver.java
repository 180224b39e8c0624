package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the cabinet sync broadcasts. Once the sync of the open channel is over, the progress dialog
 * closes and the tree is rebuilt from the stored folders.
 */
class ChannelUpdateReceiver extends BroadcastReceiver {
    final CabinetExpandableListView cabinetView;

    ChannelUpdateReceiver(CabinetExpandableListView cabinetView) {
        this.cabinetView = cabinetView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!cabinetView.showSyncProgress()) {
            if (cabinetView.syncProgressDialog != null && cabinetView.syncProgressDialog.isShowing())
                cabinetView.syncProgressDialog.dismiss();
            cabinetView.allItems.clear();
            cabinetView.refreshView();
        }
    }
}
