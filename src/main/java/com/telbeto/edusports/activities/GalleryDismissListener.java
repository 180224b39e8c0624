/*
 * Negative-button handler of the gallery dialog. It only dismisses the dialog, so this path
 * deletes no media.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class GalleryDismissListener implements DialogInterface.OnClickListener {
    final GalleryHomeActivity activity;

    GalleryDismissListener(GalleryHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
