/*
 * Loads directory entries using the activity's useCache and pageToken. It then announces
 * LOAD_COMPLETE with SETSORTABLE true, and finally shows the list container and binds the list
 * adapter to it, in that order.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;

class DirectoryLoadRunnable2 implements Runnable
{

    final DirectoryNewActivity activity;


    DirectoryLoadRunnable2(DirectoryNewActivity directorynewactivity)
    {
        activity = directorynewactivity;
    }

    public void run()
    {
        activity.directoryAdapter.loadEntries(activity.useCache, activity.pageToken, false);
        AppCore.AppState.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", true));
        activity.listContainer.setVisibility(View.VISIBLE);
        activity.listContainer.setListView(activity.listAdapter);
    }
}
