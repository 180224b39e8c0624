/*
 * Reloads the profile form on ProfileActivity when the formid extra of a broadcast matches the
 * form currently held in app state.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;

class ProfileFormReceiver extends BroadcastReceiver {

    private final ProfileActivity profileActivity;

    ProfileFormReceiver(ProfileActivity profileActivity) {
        super();
        this.profileActivity = profileActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (AppCore.AppState.instance.profileForm != null) {
                long formid = intent.getLongExtra("formid", 0L);
                // A missing formid defaults to 0, and a form id of 0 is rejected below, so a
                // broadcast without formid never causes a reload.
                if ((formid == AppCore.AppState.instance.profileForm.formId)) {
                    if (AppCore.AppState.instance.profileForm.formId != 0)
                        profileActivity.reloadProfileForm();
                }
            }
        }
    }
}
