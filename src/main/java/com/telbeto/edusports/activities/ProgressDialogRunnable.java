/*
 * Prepares the profile screen's progress dialog, reusing the existing one if set. It gets a wait
 * message, is made non-cancelable, and sends key events to a DismissOnBackKeyListener given this
 * runnable.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;

class ProgressDialogRunnable implements Runnable
{

    final ProfileActivity activity;


    ProgressDialogRunnable(ProfileActivity profileactivity)
    {
        activity = profileactivity;
    }

    public void run()
    {
        if(activity.progressDialog == null)
            activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Please wait...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setOnKeyListener(new DismissOnBackKeyListener(this));
    }
}
