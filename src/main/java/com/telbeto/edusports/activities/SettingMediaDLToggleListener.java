/*
 * Switch listener that passes the new checked state to setDownloadMode with the fixed arguments 2
 * and 3. SettingMediaDLToggleAltListener differs only in passing 4 as the last argument.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

class SettingMediaDLToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity settingMediaActivity;

    SettingMediaDLToggleListener(SettingMediaDLActivity settingMediaActivity1) {
        settingMediaActivity = settingMediaActivity1;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        settingMediaActivity.setDownloadMode(flag, 2, 3);
    }
}
