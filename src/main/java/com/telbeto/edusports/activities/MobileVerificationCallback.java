/*
 * Handles the reply to the mobile-number check on the verification screen. Each reply or failure
 * first closes the progress dialog if it is showing. A reply with status_value 1 either asks the
 * user to confirm an already-registered number or, for a new number, sends the SMS verification
 * with the name, country code and trimmed mobile number. Any other status shows status_text on
 * screen and in a snackbar. JSON errors, any exception while handling the reply, and request
 * failures show a no-code snackbar. Each snackbar carries a Retry action.
 */
package com.telbeto.edusports.activities;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.channel.network.api.ApiCallback;
import app.intro.form.SmsVerificationSender;

import com.telbeto.edusports.R;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

class MobileVerificationCallback implements ApiCallback {

    final MobileVerificaionActivity verificationActivity;

    MobileVerificationCallback(MobileVerificaionActivity activity) {
        verificationActivity = activity;
    }

    @Override
    public void onSuccess(String tag, JSONObject result, String resourceName) {
        if(verificationActivity.progressDialog != null && verificationActivity.progressDialog.isShowing()) {
            verificationActivity.progressDialog.dismiss();
        }
        try {
            // A missing status_value throws JSONException, which sends control to the generic
            // snackbar in the catch block.
            int status = result.getInt("status_value");
            if(status == 1) {
                // isRegistered is static, so it stays set beyond this activity instance. A missing
                // mobileno_exists counts as 0, meaning not registered.
                MobileVerificaionActivity.isRegistered = (result.optInt("mobileno_exists", 0) == 1);
                int mobileExists = result.optInt("mobileno_exists", 0);
                if(mobileExists == 1) {
                    android.app.AlertDialog.Builder confirmDialog = new android.app.AlertDialog.Builder(verificationActivity);
                    confirmDialog.setCancelable(false);
                    confirmDialog.setTitle("WARNING !");
                    confirmDialog.setMessage(result.optString("popup_data"));
                    // Below API 11 the stock alert icon is mutated and given a colour-matrix
                    // filter. From API 11 on, the theme's alertDialogIcon attribute supplies the
                    // icon.
                    if(android.os.Build.VERSION.SDK_INT < 11) {
                        // mutate() gives this drawable its own state, so the filter does not alter
                        // other users of the same resource.
                        Drawable icon = ContextCompat.getDrawable(verificationActivity, android.R.drawable.ic_dialog_alert).mutate();
                        icon.setColorFilter(new ColorMatrixColorFilter(new float[]{
                            -1F, 0.0F, 0.0F, 0.0F, 255F, 0.0F, -1F, 0.0F, 0.0F, 255F,
                            0.0F, 0.0F, -1F, 0.0F, 255F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F
                        }));
                        confirmDialog.setIcon(icon);
                    } else {
                        confirmDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                    }
                    // Only "Yes" has a listener. "No" has a null listener, so pressing it just
                    // closes the dialog.
                    confirmDialog.setPositiveButton("Yes", new ConfirmExistingNumberListener(this));
                    confirmDialog.setNegativeButton("No", null);
                    android.app.AlertDialog alert = confirmDialog.create();
                    alert.show();
                } else {
                    // Any exception thrown while building or sending the SMS request is also
                    // caught by the catch block below.
                    SmsVerificationSender sender = new SmsVerificationSender(verificationActivity.fullName, verificationActivity.firstName, verificationActivity.lastName, verificationActivity.countryCode, verificationActivity.mobileField.getText().toString().trim(), verificationActivity);
                    sender.send(verificationActivity);
                }
            } else {
                // A missing status_text throws on the next line. The message view has then already
                // been made visible, and the generic snackbar is shown instead.
                verificationActivity.findViewById(R.id.restricted_msg).setVisibility(View.VISIBLE);
                ((TextView)verificationActivity.findViewById(R.id.restricted_msg)).setText(result.getString("status_text"));
                Snackbar snackbar = Snackbar.make(verificationActivity.findViewById(R.id.activity_mobile_verificaion), result.getString("status_text"), Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry", new ListRefreshClickListener(this));
                snackbar.show();
            }
        }
        catch (Exception e) {
            // Catches every exception from the try block, not only JSON parsing errors.
            Snackbar snackbar = Snackbar.make(verificationActivity.findViewById(R.id.activity_mobile_verificaion),verificationActivity.getString(R.string.toast_smsnocode), Snackbar.LENGTH_LONG);
            snackbar.setAction("Retry", new ListReloadClickListener(this));
            snackbar.show();
        }
    }

    @Override
    public void onProgress(String tag, long bytesTransferred, long totalBytes) {
        // Ignore event
    }

    @Override
    public void onStart() {
        // Ignore event
    }

    @Override
    public void onFailure(String tag, int statusCode, String resourceName, String statusMessage) {
        // A failed request closes the dialog in the same way as a reply does, so no spinner is
        // left on screen.
        if(verificationActivity.progressDialog != null && verificationActivity.progressDialog.isShowing()) {
            verificationActivity.progressDialog.dismiss();
        }
        Snackbar snackbar = Snackbar.make(verificationActivity.findViewById(R.id.activity_mobile_verificaion),verificationActivity.getString(R.string.toast_smsnocode), Snackbar.LENGTH_LONG);
        // Retry calls submitRegistration on the activity through RetryVerificationClickListener.
        snackbar.setAction("Retry", new RetryVerificationClickListener(this));
        snackbar.show();
    }

    @Override
    public void onCancelled() {
        // Ignore event
    }

}
