/*
 * Profile submit button. With profileId 0 it validates the fields, saves directly when no image
 * path is set or uploads the image first, and swaps the form for the progress view. With any other
 * id it asks for confirmation, if a profileSubmitter exists, and the dialog's buttons go to
 * ProfileSubmitYesListener and ProfileDialogCancelListener.
 */
package com.telbeto.edusports.activities;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class ProfileClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileClickListener(ProfileActivity profileActivity) {
        activity = profileActivity;
    }

    @Override
    public void onClick(View v) {
        if (AppCore.appState.toaster.profile.profileId == 0) {
            if (activity.validateFields()) {
                // photoOnly is cleared before either saveProfile or uploadImage is called.
                activity.photoOnly = false;

                if (activity.imagePath == null || activity.imagePath.isEmpty()) {
                    activity.saveProfile();
                } else {
                    activity.uploadImage();
                }
                activity.formView.setVisibility(View.GONE);

                activity.progressView.setVisibility(View.VISIBLE);
            }
        } else {
            // An existing profile asks for confirmation before submitting
            if (activity.profileSubmitter != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style
                        .MyAlertDialogStyle);

                alert.setMessage("Are you sure you want to submit ?");

                alert.setPositiveButton(activity.getString(R.string.yes), new ProfileSubmitYesListener(this));

                alert.setNegativeButton(activity.getString(R.string.no), new ProfileDialogCancelListener(this));

                alert.create().show();
            }
        }


        // submitClicked is set on every click, even when validation fails or no dialog is shown.
        activity.submitClicked = true;
    }
}
