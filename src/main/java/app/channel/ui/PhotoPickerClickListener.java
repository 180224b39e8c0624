/*
 * Handles a tap in a photo-source dialog: the tapped index selects a label from options, and that
 * label, matched exactly, decides between taking a photo, choosing from the library and
 * dismissing; any other label does nothing.
 */
package app.channel.ui;

import android.content.DialogInterface;

class PhotoPickerClickListener implements DialogInterface.OnClickListener {
    final ViewActionHandler picker;
    final CharSequence[] options;

    PhotoPickerClickListener(ViewActionHandler picker, CharSequence[] options) {
        this.picker = picker;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (options[item].equals("Take Photo")) {
            picker.takePhoto();
        } else if (options[item].equals("Choose from Library")) {
            picker.chooseFromLibrary();
        } else if (options[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
