/*
 * Submits the profile with its id and the inverse of photoOnly: photoOnly false passes true,
 * photoOnly true passes false.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.basecore.AppCore;

class ProfileSaveRunnable implements Runnable {
    final ProfileClickListener2 owner;

    ProfileSaveRunnable(ProfileClickListener2 profileClickListener2) {
        this.owner = profileClickListener2;
    }

    @Override
    public void run() {
        owner.owner.profileSubmitter.submit(AppCore.appState.toaster.profile.id, !owner.owner.photoOnly);
    }
}
