/*
 * Asks for confirmation before the profile form is submitted. A click builds a yes/no dialog: the
 * yes button submits through ProfileSubmitConfirmListener, and the no button only dismisses it.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

class ProfileSubmitClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileSubmitClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builderF = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builderF.setMessage("Are you sure you want to submit ?");

        builderF.setPositiveButton(activity.getString(R.string.yes), new ProfileSubmitConfirmListener(this));

        builderF.setNegativeButton(activity.getString(R.string.no), new ProfileDismissListener(this));

        // A new dialog is built and shown on every click.
        builderF.create().show();
    }
}
