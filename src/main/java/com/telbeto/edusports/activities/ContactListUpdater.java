package com.telbeto.edusports.activities;

import java.util.ArrayList;

import app.channel.data.DirectoryRegistry;
import app.channel.model.DirectoryEntry;

/** UI thread: shows the contacts read by loadKasts and hands the list to the kast pager (DirectoryRegistry). */
class ContactListUpdater implements Runnable {
    final ContactActivity activity;
    final ArrayList<DirectoryEntry> list;

    ContactListUpdater(ContactActivity activity, ArrayList<DirectoryEntry> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        DirectoryRegistry.entries = list;
        activity.adapter.setData(activity.searchText, list, false);
        activity.sideSelector.setListView(activity.contactList);
    }
}
