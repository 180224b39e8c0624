/*
 * Click handler that only forwards the tap to selectPhoto on the owning SettingProfileActivity,
 * whichever view was clicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class SettingProfileClickListener2 implements View.OnClickListener {
    private final SettingProfileActivity settingProfileActivity;

    SettingProfileClickListener2(SettingProfileActivity settingProfileActivity) {
        this.settingProfileActivity = settingProfileActivity;
    }

    @Override
    public void onClick(View v) {
        settingProfileActivity.selectPhoto();
    }
}
