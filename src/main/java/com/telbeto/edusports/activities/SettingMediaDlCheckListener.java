/*
 * Forwards a switch change to updateMediaSetting with the new checked state and the fixed
 * arguments 2 and 1. The other media listener passes 2 and 2.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

class SettingMediaDlCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity owner;
    SettingMediaDlCheckListener(SettingMediaDLActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.updateMediaSetting(isChecked, 2, 1);
    }
}
