/*
 * No button of the profile submit confirmation: it only dismisses the dialog, so nothing is
 * submitted.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ProfileDialogCancelListener implements DialogInterface.OnClickListener {
    final ProfileClickListener owner;

    ProfileDialogCancelListener(ProfileClickListener profileClickListener) {
        owner = profileClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
