package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates sort state and refreshes the list when a sort-option broadcast is received.
 * Either enables sort mode or applies the first sort category as the default sort.
 */
class DirectorySortReceiver extends BroadcastReceiver {
    final DirectoryNewActivity owner;

    DirectorySortReceiver(DirectoryNewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as false, so the default-sort branch runs.
        if (intent.getBooleanExtra("SETSORTABLE", false)) {
            owner.showSortOptions();
        } else {
            owner.clearSortSelection();
            // categories must be non-empty, because get(0) throws on an empty list.
            owner.adapter.setSortName(owner.categories.get(0).name);
            owner.sortMenu.setListView(owner.listView);
        }
        // The adapter is notified on both branches.
        owner.adapter.notifyDataSetChanged();
    }
}
