package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/**
 * Cancelling the location dialog closes the screen without a result.
 */
class MapDialogCancelListener implements DialogInterface.OnCancelListener {
    final MapDialogActivity activity;

    MapDialogCancelListener(MapDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
