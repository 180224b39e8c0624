/*
 * Makes the back key on a dialog act as back navigation in DirectoryActivity and reports that key
 * as consumed; every other key is left to the dialog.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DirectoryKeyListener implements DialogInterface.OnKeyListener {
    final DirectoryActivity directoryActivity;

    DirectoryKeyListener(DirectoryActivity activity) {
        directoryActivity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            directoryActivity.onBackPressed();
            return true;
        }
        return false;
    }
}
