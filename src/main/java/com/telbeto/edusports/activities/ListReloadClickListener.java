package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Retries the registration on the verification screen when clicked.
 */
class ListReloadClickListener implements View.OnClickListener {
    final MobileVerificationCallback owner;
    ListReloadClickListener(MobileVerificationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.verificationActivity.submitRegistration();
    }
}
