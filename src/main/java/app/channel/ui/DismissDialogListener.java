/*
 * Negative-button handler for the submit confirmation dialog; it closes the dialog, so no
 * submission starts.
 */
package app.channel.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final SubmitClickListener owner;

    DismissDialogListener(SubmitClickListener owner) { this.owner = owner; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
