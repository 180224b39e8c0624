package app.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Two-item audio dialog: 0 records new audio and 1 picks from the library. Other indexes do
 * nothing.
 */
class AudioSourceDialogListener implements DialogInterface.OnClickListener
    {
     final ContactFragment contactFragment;

     AudioSourceDialogListener(ContactFragment contact)
     {
      contactFragment=contact;
     }
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
   switch (which)
   {
    case 0:
    {
     // Record Audio
     contactFragment.openAudioRecorder();
    }
    break;
    case 1:
    {
     // Pick audio from the media library
     Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
     // The picked audio comes back to ContactFragment's activity result with request code 1013.
     contactFragment.startActivityForResult(intent, 1013);
    }
    break;
   }
  }
 }
