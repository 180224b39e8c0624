/*
 * Reaches the verification activity through the owning MobileVerificationCallback, so any view
 * this listener is set on can call submitRegistration.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ListRefreshClickListener implements View.OnClickListener {
    final MobileVerificationCallback owner;
    ListRefreshClickListener(MobileVerificationCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Sends the registration again when clicked.
        owner.verificationActivity.submitRegistration();
    }
}
