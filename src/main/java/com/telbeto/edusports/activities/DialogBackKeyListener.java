/*
 * Dialog key listener that dismisses the intro activity's progress dialog when the back key is
 * pressed.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    final IntroProgressTask owner;

    DialogBackKeyListener(IntroProgressTask introProgressTask) {
        this.owner = introProgressTask;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK; other keys return false so the dialog handles them normally.
        if (keyCode != 4) {
            return false;
        }

        this.owner.introActivity.progressDialog.dismiss();
        return true;
    }
}
