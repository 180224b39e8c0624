package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.widget.Toast;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

/**
 * The server's answer to a submitted code (AppMobileVerificationCodeValidation). Status 1 saves the
 * user, marks the number verified and hands on; any other status shows the server's text and keeps
 * the screen for another attempt.
 */
class VerificationCodeListener implements ApiCallback {
    final MobileVerification activity;

    VerificationCodeListener(MobileVerification activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String tag, JSONObject response, String body) {
        if (response.optInt("status_value") != 1) {
            activity.settings.showToast(response.optString("status_text", activity.getString(R.string.toast_noserver)), Toast.LENGTH_LONG);
            return;
        }
        Bundle action = new Bundle();
        action.putString("actioncode", "012");
        action.putLong("actiontid", 0L);
        action.putInt("actionttype", 0);
        ChannelDatabase db = new ChannelDatabase(activity);
        db.logAction(action);
        db.saveUser(activity.nameInput.getText().toString().trim(), activity.mobileInput.getText().toString().trim(), activity.countryCode,
                activity.firstNameInput.getText().toString().trim(), activity.lastNameInput.getText().toString().trim());
        AppCore.AppState.settings.markVerified();
        activity.settings.showToast(activity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);
        if (!activity.getString(R.string.config_appcode).equals("LIMEKAST")) new Thread(db::sync).start();
        activity.onRefresh(true);
    }

    @Override
    public void onFailure(String tag, int status, String error, String body) {
        activity.settings.showToast(activity.getString(R.string.toast_noserver), Toast.LENGTH_LONG);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String tag, long done, long total) {
    }

    @Override
    public void onCancelled() {
    }
}
