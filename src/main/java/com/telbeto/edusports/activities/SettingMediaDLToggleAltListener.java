/*
 * Switch listener that passes the new checked state to setDownloadMode with the fixed arguments 2
 * and 4. SettingMediaDLToggleListener differs only in passing 3 as the last argument.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

class SettingMediaDLToggleAltListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity settingMediaActivity;

    SettingMediaDLToggleAltListener(SettingMediaDLActivity settingMediaActivity1) {
        settingMediaActivity = settingMediaActivity1;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        settingMediaActivity.setDownloadMode(isChecked, 2, 4);
    }
}
