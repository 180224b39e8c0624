/*
 * Item listener for the photo options list that maps the chosen label to the camera, the gallery
 * or closing the list.
 */
package app.intro.form;

import android.content.DialogInterface;

class PhotoChoiceListener implements DialogInterface.OnClickListener {
    final IntroFormDialog dialog;
    final CharSequence[] options;

    PhotoChoiceListener(IntroFormDialog dialog, CharSequence[] options) {
        this.dialog = dialog;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // Matching is by exact text, so these strings must equal those in the options array built
        // by showPhotoOptions.
        if (options[i].equals("Take Photo")) {
            dialog.openCamera();
        } else if (options[i].equals("Choose from Library")) {
            dialog.openImageGallery();
        } else if (options[i].equals("Cancel")) {
            di.dismiss();
        }
    }
}
