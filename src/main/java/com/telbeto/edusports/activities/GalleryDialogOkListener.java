/*
 * Positive-button handler of the gallery dialog. It hands all work to the activity's
 * deleteSelectedMedia method and does not touch the dialog itself.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class GalleryDialogOkListener implements DialogInterface.OnClickListener {

    private final GalleryHomeActivity activity;

    GalleryDialogOkListener(GalleryHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            activity.deleteSelectedMedia();
    }
}
