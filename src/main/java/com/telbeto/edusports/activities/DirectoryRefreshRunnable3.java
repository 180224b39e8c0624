/*
 * Started on a new thread by DirectoryChangeReceiver, it refreshes the directory, updates the sort
 * views, then broadcasts DIR_DATA_CHANGE carrying the activity's localChannelId.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Background runnable that triggers a directory refresh and broadcasts DIR_DATA_CHANGE.
 */
class DirectoryRefreshRunnable3 implements Runnable {
    final DirectoryChangeReceiver owner;

    DirectoryRefreshRunnable3(DirectoryChangeReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reaches the activity through the receiver's owner field.
        owner.owner.refreshDirectory();
        owner.owner.updateSortViews();
        AppCore.appState.sendBroadcast(
                (new Intent("DIR_DATA_CHANGE")).putExtra("localChannelId", owner.owner.localChannelId));
    }
}
