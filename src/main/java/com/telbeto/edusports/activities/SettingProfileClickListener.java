/*
 * When canSave returns true, takes the settings profile screen out of editing. The extra save area
 * is hidden, the extra area is shown and editing is turned off. The player image and photo views
 * are then rewired to listeners that call saveProfile.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class SettingProfileClickListener implements View.OnClickListener
{

    final SettingProfileActivity activity;


    SettingProfileClickListener(SettingProfileActivity settingprofileactivity)
    {
        activity = settingprofileactivity;
    }

    public void onClick(View view)
    {
        if(activity.canSave())
        {
            activity.findViewById(R.id.a_setting_profile_extra_save).setVisibility(View.GONE);
            activity.findViewById(R.id.a_setting_profile_extra).setVisibility(View.VISIBLE);
            activity.setEditable(false);
            activity.findViewById(R.id.image_player).setOnClickListener(new PlayerClickListener(this));
            activity.findViewById(R.id.a_setting_profile_photo_fa).setOnClickListener(new PhotoClickListener(this));
        }
    }
}
