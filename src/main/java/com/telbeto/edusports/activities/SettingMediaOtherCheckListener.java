/*
 * Forwards a switch change to updateMediaSetting with the new checked state and the fixed
 * arguments 2 and 2. It differs from the download listener only in the last argument.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

class SettingMediaOtherCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingMediaDLActivity owner;
    SettingMediaOtherCheckListener(SettingMediaDLActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.updateMediaSetting(isChecked, 2, 2);
    }
}
