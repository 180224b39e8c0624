/*
 * Key listener for the comments fragment's progress dialog: Back dismisses the fragment's
 * progressDialog and consumes the key, and every other key is left to the dialog's default
 * handling.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back closes the comments' "Please wait..." dialog. */
class KastCommentsKeyListener implements DialogInterface.OnKeyListener {
    final KastCommentsFragment fragment;

    KastCommentsKeyListener(KastCommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.progressDialog.dismiss();
            return true;
        }
        return false;
    }
}
