/*
 * Prepares the compose screen's shared progress dialog: it reuses the existing one or creates it
 * on owner.context, sets a wait message, makes it non-cancelable and attaches
 * ComposeMessageKeyListener so back still dismisses it; it does not show the dialog.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;

class ComposeMessageProgressRunnable implements Runnable {
    final ComposeMessageActivity owner;

    ComposeMessageProgressRunnable(ComposeMessageActivity composeMessageActivity) {
        owner = composeMessageActivity;
    }

    @Override
    public void run() {
        if (owner.progressDialog == null) {
            owner.progressDialog = new ProgressDialog(owner.context);
        }

        owner.progressDialog.setMessage("Please wait...");

        owner.progressDialog.setCancelable(false);

        owner.progressDialog.setOnKeyListener(new ComposeMessageKeyListener(ComposeMessageProgressRunnable
                .this));
    }
}
