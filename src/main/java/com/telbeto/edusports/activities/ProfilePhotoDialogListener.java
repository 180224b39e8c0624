/*
 * Handles the profile screen's photo-source dialog by matching the chosen entry's text against
 * "Take Photo", "Choose from Library" and "Cancel". The options array must carry those exact
 * labels for a choice to act.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ProfilePhotoDialogListener implements DialogInterface.OnClickListener
{

    final ProfileActivity activity;

    final CharSequence options[];

    ProfilePhotoDialogListener(ProfileActivity profileactivity, CharSequence acharsequence[])
    {
        activity = profileactivity;
        options = acharsequence;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(options[i].equals("Take Photo"))
        {
            // Resets cameraPermissionAsked; capturePhoto then runs only if checkPermission(105)
            // returns true.
            activity.cameraPermissionAsked = false;
            if(activity.checkPermission(105))
                activity.capturePhoto();
        } else
        if(options[i].equals("Choose from Library"))
            activity.pickFromLibrary();
        else
        if(options[i].equals("Cancel"))
            dialoginterface.dismiss();
    }
}
