/*
 * Acts on the chosen entry of a media source dialog by its label text: take a photo, pick from the
 * library, or dismiss.
 */
package app.channel.ui;

import android.content.DialogInterface;

import com.telbeto.edusports.activities.KastActivity;

class MediaSourceDialogListener implements DialogInterface.OnClickListener
{
    final CharSequence[] options;
    final ContactFragment contactFragment;

    MediaSourceDialogListener(ContactFragment contact, CharSequence[] sequences)
    {
        contactFragment=contact;
        options=sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Labels are matched as exact strings, so the options passed in must be these texts; any
        // other label does nothing.
        if (options[which].equals("Take Photo"))
        {
            contactFragment.scanPending = false;
            // scanPending is cleared before the check, and the camera opens only when
            // checkPermission returns true.
            if(((KastActivity)contactFragment.getActivity()).checkPermission(105)) {
                contactFragment.launchCamera();
            }
        }
        else if (options[which].equals("Choose from Library"))
        {
            contactFragment.pickImage();
        }
        else if (options[which].equals("Cancel"))
        {
            dialog.dismiss();
        }
    }
}
