/*
 * Handles the audio source choice. Item 0 starts recording inside the fragment, item 1 opens the
 * system audio picker over external storage with request code 1013, and any other index does
 * nothing.
 */
package app.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class MediaPickListener implements DialogInterface.OnClickListener {
    final FormListFragment fragment;

    MediaPickListener(FormListFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        switch (item) {
            case 0:
                fragment.startAudioRecord();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                fragment.startActivityForResult(intent, 1013);
                break;
        }
    }
}
