/*
 * Prepares the intro form's progress dialog: it creates one if the activity has none, sets a wait
 * message, makes the dialog non-cancelable and attaches a back-key listener built from this task.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;

class IntroProgressTask implements Runnable {
    final IntroFormActivity introActivity;

    IntroProgressTask(IntroFormActivity activity) {
        introActivity = activity;
    }

    @Override
    public void run() {
        // An existing dialog is reused, so running the task again only reapplies these settings.
        if (introActivity.progressDialog == null)
            introActivity.progressDialog = new ProgressDialog(introActivity);


        introActivity.progressDialog.setMessage("Please wait...");
        introActivity.progressDialog.setCancelable(false);
        introActivity.progressDialog
                .setOnKeyListener(new DialogBackKeyListener(this));

    }
}
