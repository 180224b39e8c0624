/*
 * Dialog button handler that closes the dialog and does nothing else, whichever button index it
 * receives.
 */
package app.channel.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final FormListFragment fragment;

    CancelDialogListener(FormListFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
