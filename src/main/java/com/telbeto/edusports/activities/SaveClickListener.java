/*
 * Calls saveProfile on the settings profile activity when the view is clicked, with no checks of
 * its own.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class SaveClickListener implements View.OnClickListener
{

    final SettingProfileActivity activity;


    SaveClickListener(SettingProfileActivity settingprofileactivity)
    {
        activity = settingprofileactivity;
    }

    public void onClick(View view)
    {
        activity.saveProfile();
    }
}
