/*
 * Callback for the server's reply to registering the number. Status 1 hands on to
 * confirmAuthentication. Any other status, or a failed request, shows a toast, re-enables the
 * verify button and ends the verification as failed. Start, progress and cancel events do nothing.
 */
package com.telbeto.edusports.firebasesignin;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;

import org.json.JSONObject;

/** The server's answer to registering the signed-in number: status 1 goes on to confirm the sign-in. */
class RegistrationResponseHandler implements ApiCallback {
    final FirebaseMobileVerification verification;

    RegistrationResponseHandler(FirebaseMobileVerification fmv) {
        verification = fmv;
    }

    @Override
    public void onSuccess(String tag, JSONObject response, String body) {
        // optInt gives 0 when status_value is missing or not a number, so such a reply takes the
        // failure branch and its status_text, or the no-server text.
        if (response.optInt("status_value") == 1) {
            verification.confirmAuthentication();
        } else {
            verification.toast.showToast(response.optString("status_text", verification.getString(R.string.toast_noserver)), 1);
            verification.verifyButton.setEnabled(true);
            verification.finishVerification(false);
        }
    }

    @Override
    public void onFailure(String tag, int status, String error, String body) {
        verification.toast.showToast(verification.getString(R.string.toast_noserver), 1);
        verification.verifyButton.setEnabled(true);
        verification.finishVerification(false);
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
