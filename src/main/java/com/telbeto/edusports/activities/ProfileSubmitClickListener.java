package com.telbeto.edusports.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

/**
 * Confirms before submitting the profile form. Yes goes to ProfileSubmitConfirmListener, and no
 * only dismisses.
 */
class ProfileSubmitClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileSubmitClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builderF = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builderF.a("Are you sure you want to submit ?");

        builderF.c(activity.getString(R.string.yes), new ProfileSubmitConfirmListener(this));

        builderF.a(activity.getString(R.string.no), new ProfileDismissListener(this));

        builderF.a().show();
    }
}
