/*
 * Opens EmailVerificationActivity with fromSubscribe set to true and waits for its result under
 * request code 246, which the settings activity's result callback receives.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class SettingProfileSubscribeListener implements View.OnClickListener {
    final SettingProfileActivity activity;

    SettingProfileSubscribeListener(SettingProfileActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(View v) {
            Intent changeVerification = new Intent(activity, EmailVerificationActivity.class);
            changeVerification.putExtra("fromSubscribe", true);
            activity.startActivityForResult(changeVerification, 246);
        }

}
