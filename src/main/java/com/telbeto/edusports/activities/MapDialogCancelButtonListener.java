package com.telbeto.edusports.activities;

import android.view.View;

/**
 * The Cancel button cancels the dialog, which closes the screen through MapDialogCancelListener.
 */
class MapDialogCancelButtonListener implements View.OnClickListener {
    final MapDialogActivity activity;

    MapDialogCancelButtonListener(MapDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.cancel();
    }
}
