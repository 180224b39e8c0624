/*
 * Dialog key listener that passes the back key on to the activity's own back handling.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlotLocationKeyListener implements DialogInterface.OnKeyListener {
    final PlotLocationActivity activity;

    PlotLocationKeyListener(PlotLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
            // True consumes back so the dialog does not handle it too; any other key returns false
            // and reaches the dialog.
            return true;
        }
        return false;
    }
}
