/*
 * Handles a tap in the photo-source dialog by comparing the tapped entry of options with three
 * fixed labels, then calling the matching FormListFragment step or dismissing the dialog. An entry
 * matching none of the labels does nothing.
 */
package app.channel.ui;

import android.content.DialogInterface;

/**
 * The photo source dialog of a form image field. Picks the action by the option's label.
 */
class PhotoOptionListener implements DialogInterface.OnClickListener {
    final FormListFragment fragment;
    final CharSequence[] options;

    PhotoOptionListener(FormListFragment fragment, CharSequence[] options) {
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (options[which].equals("Take Photo")) {
            fragment.cameraPending = false;
            // cameraPending is cleared before the check, and launchCamera runs only when
            // checkPermission(105) returns true.
            if (fragment.checkPermission(105)) fragment.launchCamera();
        } else if (options[which].equals("Choose from Library")) {
            fragment.pickImage();
        } else if (options[which].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
