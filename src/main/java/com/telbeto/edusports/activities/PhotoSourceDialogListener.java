/*
 * Acts on the photo-source dialog choice for the intro form by comparing the chosen label's text,
 * not its index, with three fixed labels. A label matching none of them does nothing.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class PhotoSourceDialogListener implements DialogInterface.OnClickListener
{

    final IntroFormActivity activity;

    final CharSequence options[];

    PhotoSourceDialogListener(IntroFormActivity introformactivity, CharSequence acharsequence[])
    {
        activity = introformactivity;
        options = acharsequence;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(options[i].equals("Take Photo"))
        {
            // cameraPermissionAsked is reset before the check with code 105, and captureImage runs
            // only when that check returns true.
            activity.cameraPermissionAsked = false;
            if(activity.checkPermission(105))
                activity.captureImage();
        } else
        if(options[i].equals("Choose from Library"))
            activity.pickImage();
        else
        if(options[i].equals("Cancel"))
            dialoginterface.dismiss();
    }
}
