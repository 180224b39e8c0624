/*
 * Click handler that opens the settings list activity for a result with request code 1111, the
 * code by which the returned result can be told apart.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class HomeSettingsClickListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeSettingsClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent settingsintent = new Intent(activity.getApplicationContext(),SettingListActivity.class);
        activity.startActivityForResult(settingsintent,1111);
    }
}
