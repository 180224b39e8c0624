/*
 * Dialog key listener that, on the back key, dismisses the progressDialog of the activity held by
 * its ProgressDialogRunnable and consumes the event.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissOnBackKeyListener implements DialogInterface.OnKeyListener {
    final ProgressDialogRunnable host;

    DismissOnBackKeyListener(ProgressDialogRunnable progressDialogRunnable) {
        this.host = progressDialogRunnable;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK; any other key returns false and is left to the dialog.
        if (keyCode != 4) {
            return false;
        }

        this.host.activity.progressDialog.dismiss();
        return true;
    }
}
