/*
 * Reacts to broadcasts for the gallery home screen. A DELETE_REQUEST of type 3 clears the app
 * session and finishes the activity, and any other intent may refresh the badges. The options menu
 * is rebuilt on every path except the type 3 exit.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

class DeleteRequestReceiver extends BroadcastReceiver
{

    final GalleryHomeActivity activity;


    DeleteRequestReceiver(GalleryHomeActivity galleryhomeactivity)
    {
        activity = galleryhomeactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        if(intent != null)
        {
            // A type 3 delete request ends the session and closes this screen
            if(intent.getAction().equals("DELETE_REQUEST") && intent.getIntExtra("type", 1) == 3)
            {
                AppCore.AppState.clearSession();
                activity.finish();
                return;
            }
            // Badges are hidden and then updated only when channelType and channelStatus are both
            // nonzero and channelType is not 8.
            if(AppSettings.channelType != 0 && AppSettings.channelStatus != 0 && AppSettings.channelType != 8)
            {
                activity.hideBadges();
                activity.updateBadges();
            }
        }
        activity.invalidateOptionsMenu();
    }
}
