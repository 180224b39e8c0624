/*
 * Handles the mobile-number registration request. Before the request starts, it registers the
 * activity's SMS receiver for incoming SMS broadcasts at priority 1000. A response with
 * status_value 1 moves the view switcher to the next page and starts the resend countdown, first
 * showing a non-cancelable warning dialog when mobileno_exists is 1. Other statuses, failures and
 * parse errors show a message and re-enable the register button.
 */
package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;

import org.json.JSONObject;

class MobileVerificationListener implements ApiCallback {
    final MobileVerification activity;

    MobileVerificationListener(MobileVerification activity) {
        this.activity = activity;
    }

        @Override
        public void onSuccess(String tag, JSONObject jsonObject, String responseString) {
            try {
                int statusValue = jsonObject.getInt("status_value");
                if (statusValue == 1) {
                    // The static isVerifying flag is true only when the number already exists, and
                    // each status-1 response resets it.
                    MobileVerification.isVerifying = jsonObject.optInt("mobileno_exists", 0) == 1;

                    if (jsonObject.optInt("mobileno_exists", 0) == 1) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity.activityContext, R.style.MyAlertDialogStyle);
                        alert.setCancelable(false);
                        alert.setTitle("WARNING !");
                        alert.setMessage(jsonObject.optString("popup_data"));
                        alert.setIconAttribute(android.R.attr.alertDialogIcon);
                        // Both dialog buttons get listeners built from this callback. The dialog
                        // is shown, but the view switch below runs at once without waiting for an
                        // answer.
                        alert.setPositiveButton("Yes", new VerificationDismissListener(this));
                        alert.setNegativeButton("No", new VerificationNextListener(this));
                        alert.create().show();
                    }

                    activity.viewSwitcher.showNext();
                    activity.updateViewVisibility();
                    activity.startResendCountdown();
                } else {
                    String statusText = jsonObject.getString("status_text");
                    // Only this exact status text shows a toast. Any other text goes into the
                    // restricted_msg view, which is made visible.
                    if (statusText.equals("Enter valid phone number(7-15 digit)")) {
                        activity.settings.showToast(jsonObject.getString("status_text"), Toast.LENGTH_LONG);
                        activity.registerButton.setEnabled(true);
                    } else {
                        activity.findViewById(R.id.restricted_msg).setVisibility(View.VISIBLE);
                        ((TextView) activity.findViewById(R.id.restricted_msg)).setText(jsonObject.getString("status_text"));
                        activity.registerButton.setEnabled(true);
                    }
                }
            } catch (Exception ex) {
                // A missing status_value or status_text throws JSONException and ends here, as
                // does any other exception from the success path.
                activity.settings.showToast(activity.activityContext.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
                activity.registerButton.setEnabled(true);
            }
        }


    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
        activity.registerReceiver(activity.smsReceiver, filter);

    }

        @Override
        public void onFailure(String tag, int failureCode, String errorResponse, String responseString) {
            activity.settings.showToast(activity.activityContext.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
            activity.registerButton.setEnabled(true);
        }


        @Override
        public void onProgress(String tag, long requestId, long bytesWritten) {

        }


        @Override
    public void onCancelled() {

        }

}
