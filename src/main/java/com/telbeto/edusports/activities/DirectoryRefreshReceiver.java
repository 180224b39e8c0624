/*
 * Calls reloadChannels() on the owning DirectoryNewActivity for every broadcast it receives,
 * without reading the intent's action or extras.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the directory list when the broadcast is received.
 */
class DirectoryRefreshReceiver extends BroadcastReceiver {
    final DirectoryNewActivity owner;

    DirectoryRefreshReceiver(DirectoryNewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.reloadChannels();
    }
}
