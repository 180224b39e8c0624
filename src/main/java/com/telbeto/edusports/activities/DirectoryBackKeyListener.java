/*
 * Makes the back key on a dialog call the activity's onBackPressed and consume the event; any
 * other key returns false so the dialog handles it as usual.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DirectoryBackKeyListener implements DialogInterface.OnKeyListener {
    final DirectoryNewActivity activity;

    DirectoryBackKeyListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

        @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if((keyCode ==  KeyEvent.KEYCODE_BACK))
            {
                activity.onBackPressed();
                return true;
            }

                return false;
        }
}
