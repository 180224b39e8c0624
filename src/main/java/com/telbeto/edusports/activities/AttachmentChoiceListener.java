package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Handles the choice when picking a message attachment.
 * Invokes the camera flow for option 0 or opens the audio picker for option 1.
 */
class AttachmentChoiceListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity owner;

    AttachmentChoiceListener(ComposeMessageActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indices follow the order of the dialog's items. Any other index does nothing.
        switch (which) {
            case 0:
                // Option 0 hands over to the owner's photo flow.
                owner.takePhoto();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                // Request code 1013 marks the returning result as an audio pick.
                owner.startActivityForResult(intent, 1013);
                break;
        }
    }
}
