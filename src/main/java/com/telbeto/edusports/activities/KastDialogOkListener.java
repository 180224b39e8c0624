package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/**
 * Starts the KAST submission when the user confirms in the dialog.
 */
class KastDialogOkListener implements DialogInterface.OnClickListener {
    final KastActivity owner;

    KastDialogOkListener(KastActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Submission starts from this button only. The dialog and the button index are not
        // inspected.
        owner.submitKast();
    }
}
