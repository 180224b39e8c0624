/*
 * On any broadcast, marks the gallery home activity as needing tab selection and, when
 * visibleInstance is set, calls its onResume directly. Otherwise only the flag changes.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver
{

    final GalleryHomeActivity activity;


    RefreshReceiver(GalleryHomeActivity galleryhomeactivity)
    {
        activity = galleryhomeactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        activity.needsTabSelect = true;
        if(activity.visibleInstance != null)
            activity.onResume();
    }
}
