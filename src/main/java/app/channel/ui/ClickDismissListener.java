/*
 * Passes any click on the dialog to the gallery fragment's onDialogClick, whichever dialog or
 * button fired it.
 */
package app.channel.ui;

import android.content.DialogInterface;

class ClickDismissListener implements DialogInterface.OnClickListener {

    final MediaGalleryFragment target;

    ClickDismissListener(MediaGalleryFragment f) {
        target = f;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        target.onDialogClick();
    }
}
