/*
 * Closes the profile editor on click by leaving all the work to the activity's closeEditor.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class  SettingProfileClickListener3 implements View.OnClickListener {
   final SettingProfileActivity activity;
   SettingProfileClickListener3(SettingProfileActivity activity) {
      this.activity = activity;
   }
   @Override
   public void onClick(View v) {
      activity.closeEditor();
   }
}
