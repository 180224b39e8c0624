/*
 * Rebinds every directory entry with the adapter's sortKey and sortOrder and the activity's
 * sortColumn, then broadcasts LOAD_COMPLETE with SETSORTABLE false.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;

import java.util.Iterator;

import com.telbeto.edusports.core.basecore.AppCore;
import app.channel.model.DirectoryEntry;

class DirectoryRefreshRunnable2 implements Runnable
{

    final DirectoryNewActivity activity;


    DirectoryRefreshRunnable2(DirectoryNewActivity directorynewactivity)
    {
        activity = directorynewactivity;
    }

    public void run()
    {
        // The counter tracks rebound entries. With three entries the broadcast fires right after
        // the third, and an empty list sends no broadcast at all.
        int i = 0;
        for(Iterator iterator = activity.directoryAdapter.entries.iterator(); iterator.hasNext();)
        {
            ((DirectoryEntry)iterator.next()).bindTo(activity.directoryAdapter.sortKey, activity.sortColumn, activity.directoryAdapter.sortOrder);
            i++;
            // Announce completion once the last entry has been rebound
            if(i == activity.directoryAdapter.entries.size())
                AppCore.AppState.sendBroadcast(new Intent("LOAD_COMPLETE").putExtra("SETSORTABLE", false));
        }

    }
}
