/*
 * Saves the profile on click. It swaps the extra panel for the save panel, starts saving with
 * true, then removes the photo click listeners.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class SettingProfileSaveListener implements View.OnClickListener {
      final SettingProfileActivity activity;

      SettingProfileSaveListener(SettingProfileActivity activity) {
        this.activity = activity;
      }

      @Override
      public void onClick(View v) {

        activity.findViewById(R.id.a_setting_profile_extra_save).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.a_setting_profile_extra).setVisibility(View.GONE);


        //Initiate Saving of the Profile
        activity.saveProfile(true);

        // Clearing these listeners makes taps on the player image and the photo button do nothing
        // once saving has started.
        activity.findViewById(R.id.image_player).setOnClickListener(null);
        activity.findViewById(R.id.a_setting_profile_photo_fa).setOnClickListener(null);
      }
    }
