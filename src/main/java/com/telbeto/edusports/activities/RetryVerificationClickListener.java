/*
 * Retry button handler for the verification snackbar. It reaches the screen through the callback
 * object and calls submitRegistration on it.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class RetryVerificationClickListener implements View.OnClickListener {
    final MobileVerificationCallback verificationCallbacks;

    RetryVerificationClickListener(MobileVerificationCallback verificationCallbacks1) {
        verificationCallbacks = verificationCallbacks1;
    }

    public void onClick(View v) {
        verificationCallbacks.verificationActivity.submitRegistration();
    }
}
