package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;

import app.shared.core.model.DirectoryEntry;

/**
 * Opens the channel of the tapped directory row.
 */
class DirectoryItemClickListener implements AdapterView.OnItemClickListener {
    final DirectoryActivity directoryActivity;

    DirectoryItemClickListener(DirectoryActivity directoryActivity1) {
        directoryActivity = directoryActivity1;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // The adapter must hold DirectoryEntry items, or this cast throws ClassCastException.
        DirectoryEntry de = (DirectoryEntry) adapterview.getItemAtPosition(i);
        directoryActivity.openChannel(de.channelId);
    }
}
