/*
 * Back-key handler for the compose screen's progress dialog. That dialog is made non-cancelable,
 * so this listener is how back dismisses it; returning true consumes the key, and other keys
 * return false.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ComposeMessageKeyListener implements DialogInterface.OnKeyListener {
    final ComposeMessageProgressRunnable owner;

    ComposeMessageKeyListener(ComposeMessageProgressRunnable composeMessageProgressRunnable) {
        this.owner = composeMessageProgressRunnable;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.owner.progressDialog.dismiss();

            return true;
        }

        return false;
    }
}
