/*
 * Yes button of the profile submit confirmation: it calls profileSubmitter.submit(true, true) on
 * the ProfileActivity of its ProfileClickListener.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ProfileSubmitYesListener implements DialogInterface.OnClickListener {
    final ProfileClickListener owner;

    ProfileSubmitYesListener(ProfileClickListener profileClickListener) {
        owner = profileClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.profileSubmitter.submit(true, true);
    }
}
