package com.telbeto.edusports.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.channel.listeners.RefreshListener;

import com.telbeto.edusports.activities.EmailVerificationActivity;
import com.telbeto.edusports.activities.MapActivity;
import com.telbeto.edusports.activities.MobileVerification;
import com.telbeto.edusports.activities.base.BaseActivity;

/**
 * Takes the user to the first profile step a subscription still needs: mobile verification
 * (result code 1), the location screen (10) or email verification (12), started from host so the
 * result comes back to it. With no step left, the listener is told to go on.
 */
public class RequirementsTask {
    private final BaseActivity activity;
    private final boolean mobileRequired, locationRequired, emailRequired;
    private final Fragment host;
    private final RefreshListener listener;

    public RequirementsTask(BaseActivity activity, boolean mobileRequired, boolean locationRequired, boolean emailRequired,
                            Fragment host, RefreshListener listener) {
        this.activity = activity;
        this.mobileRequired = mobileRequired;
        this.locationRequired = locationRequired;
        this.emailRequired = emailRequired;
        this.host = host;
        this.listener = listener;
    }

    public void start() {
        if (mobileRequired) {
            host.startActivityForResult(new Intent(activity, MobileVerification.class).putExtra("hideSkip", 1), 1);
        } else if (locationRequired) {
            host.startActivityForResult(new Intent(activity, MapActivity.class).putExtra("activityFrom", "Setting"), 10);
        } else if (emailRequired) {
            host.startActivityForResult(new Intent(activity, EmailVerificationActivity.class).putExtra("fromSubscribe", true), 12);
        } else {
            listener.onRefresh(true);
        }
    }
}
