/*
 * Passes each switch change to updateDownloadSetting together with the fixed arguments 3 and 1, so
 * the new checked state is applied on every toggle.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

class MediaDownloadToggleListener implements CompoundButton.OnCheckedChangeListener {
      final SettingMediaDLActivity activity;

      MediaDownloadToggleListener(SettingMediaDLActivity activity) {
        this.activity = activity;
      }

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateDownloadSetting(isChecked,3,1);
      }
    }
