/*
 * Runs through every entry of the DirectoryActivity's directory adapter and loads each one's
 * details with the adapter's context, the activity's database and the adapter's callback. It then
 * sends a LOAD_COMPLETE broadcast.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;

import app.channel.model.DirectoryEntry;

import com.telbeto.edusports.core.basecore.AppCore;

class DirectoryLoadRunnable implements Runnable {
    final DirectoryActivity activity;

    DirectoryLoadRunnable(DirectoryActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        int i=0;
        for(DirectoryEntry de : activity.directoryAdapter.entries) {
            de.loadDetails(activity.directoryAdapter.context, activity.database, activity.directoryAdapter.callback);
            // The counter reaches the list size only after the last entry, so LOAD_COMPLETE goes
            // out once, with SETSORTABLE false. An empty list sends no broadcast.
            if(++i == activity.directoryAdapter.entries.size()) AppCore.AppState.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", false));
        }
    }
}
