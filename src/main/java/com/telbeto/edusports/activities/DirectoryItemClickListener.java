/*
 * Row-tap handler for the directory list that passes the id of the entry at the tapped position to
 * the activity's openKast.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;

import app.channel.model.DirectoryEntry;

/**
 * Opens the tapped directory row in the kast pager.
 */
class DirectoryItemClickListener implements AdapterView.OnItemClickListener {
    final DirectoryActivity directoryActivity;

    DirectoryItemClickListener(DirectoryActivity directoryActivity1) {
        directoryActivity = directoryActivity1;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // The adapter must hold DirectoryEntry items; any other item type makes this cast throw
        // ClassCastException.
        DirectoryEntry de = (DirectoryEntry) adapterview.getItemAtPosition(i);
        directoryActivity.openKast(de.id);
    }
}
