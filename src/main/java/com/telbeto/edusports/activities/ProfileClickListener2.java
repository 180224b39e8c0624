/*
 * Switches ProfileActivity into edit mode on a tap, but only once its formView exists. It hides
 * the form container. When the stored profileId is 0 it shows the blank form. Outside Flash mode
 * it instead repopulates formView as non-editable and posts ProfileSaveRunnable if a photo path is
 * set. Whenever formView exists, it makes the image container tappable and shows the camera
 * indicator.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.RelativeLayout;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Enters profile edit mode when the edit button is tapped.
 * Reveals the form for users with an empty profile, or populates the form in read-edit mode.
 */
class ProfileClickListener2 implements View.OnClickListener {
    final ProfileActivity owner;

    ProfileClickListener2(ProfileActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.formView != null) {
            owner.formContainer.setVisibility(View.GONE);
            owner.editing = false;
            owner.isEditMode = true;
            // A profileId of 0 takes the blank-form path and also shows the edit button.
            if (AppCore.appState.userData.profile.profileId == 0) {
                owner.showProfileForm(true);
                owner.editButton.setVisibility(View.VISIBLE);
            } else if (owner.formMode != ProfileActivity.Origin.Flash) {
                owner.formView.editable = false;
                owner.formView.populate(owner.formData, false);
                // photoPath must be non-null here, since isEmpty is called on it.
                if (owner.handler != null && !AppCore.appState.userData.profile.photoPath.isEmpty()) {
                    owner.handler.post(new ProfileSaveRunnable(this));
                }
            }
            RelativeLayout imgContainer = owner.findViewById(R.id.imgContainer);
            imgContainer.setOnClickListener(owner);
            owner.findViewById(R.id.camIndication).setVisibility(View.VISIBLE);
        }
    }
}
