/*
 * Opens the settings list with request code 1111, so the result comes back to the gallery
 * activity's onActivityResult under that code.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class SettingsOpenListener implements View.OnClickListener {
        final GalleryHomeActivity activity;

        SettingsOpenListener(GalleryHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent settings = new Intent(activity.getApplicationContext(), SettingListActivity.class);
            activity.startActivityForResult(settings, 1111);
        }
    }
