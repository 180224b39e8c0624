/*
 * List item click handler: the item at the tapped position is cast to a DirectoryEntry, so the
 * adapter must hold those, and its id is passed to the activity's openKast.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;

import app.channel.model.DirectoryEntry;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ContactActivity activity;

    ContactItemClickListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DirectoryEntry entry = (DirectoryEntry) adapterView.getItemAtPosition(i);
        activity.openKast( entry.id);
    }
}
