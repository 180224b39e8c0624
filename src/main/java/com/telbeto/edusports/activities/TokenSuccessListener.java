/*
 * Receives the Firebase instance-ID result for the gallery home screen. It compares the token with
 * the one stored in ChannelDatabase and passes it to the account's registerToken.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

class TokenSuccessListener implements OnSuccessListener<InstanceIdResult>
{

    final GalleryHomeActivity activity;


    TokenSuccessListener(GalleryHomeActivity galleryhomeactivity)
    {
        activity = galleryhomeactivity;
    }

    public void onSuccess(InstanceIdResult instanceidresult)
    {
        // The stored token is read from a new ChannelDatabase on activityRef each time.
        String s = instanceidresult.getToken();
        // Register the token only when it differs from the stored one
        if(!s.equals((new ChannelDatabase(activity.activityRef)).getStoredToken()))
            AppCore.AppState.account.registerToken(s);
    }
}
