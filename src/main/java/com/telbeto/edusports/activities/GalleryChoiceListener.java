/*
 * Mirrors the dialog checkbox into the activity's deleteAllMedia flag on every toggle, so the flag
 * holds the latest choice when a dialog button is pressed.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class GalleryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    private final GalleryHomeActivity activity;

    GalleryChoiceListener(GalleryHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.deleteAllMedia = isChecked;
    }
}
