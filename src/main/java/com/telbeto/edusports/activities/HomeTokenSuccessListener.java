/*
 * Success callback for the Firebase instance ID lookup that hands the new token on only when it
 * differs from the one stored in the local channel database.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

class HomeTokenSuccessListener implements OnSuccessListener<InstanceIdResult> {
    final HomeActivity activity;

    HomeTokenSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        String newToken = instanceIdResult.getToken();
        ChannelDatabase cDatabase = new ChannelDatabase(activity.appContext);
        // Comparing with the stored token keeps an unchanged token from being sent again; newToken
        // is dereferenced first, so it must be non-null here.
        if (!newToken.equals(cDatabase.getPushToken())) {
            AppCore.AppState.viewUtils.updatePushToken(newToken);
        }
    }
}
