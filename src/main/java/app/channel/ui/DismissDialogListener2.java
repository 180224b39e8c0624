/*
 * Dialog button listener that only dismisses the clicked dialog. The stored gallery fragment is
 * not read by onClick.
 */
package app.channel.ui;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final MediaGalleryFragment host;

    DismissDialogListener2(MediaGalleryFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
