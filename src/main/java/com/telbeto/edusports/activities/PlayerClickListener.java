/*
 * On click, calls saveProfile on the activity reached through the owning
 * SettingProfileClickListener, the same action as PhotoClickListener.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class PlayerClickListener implements View.OnClickListener
{

    final SettingProfileClickListener owner;


    PlayerClickListener(SettingProfileClickListener settingprofileclicklistener)
    {
        owner = settingprofileclicklistener;
    }

    public void onClick(View view)
    {
        owner.activity.saveProfile();
    }
}
