/*
 * Dialog button handler that moves the verification activity's view switcher to its next view,
 * then updates which views are visible and enables the register button again.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class VerificationNextListener implements DialogInterface.OnClickListener {
    private final MobileVerificationListener verificationFlow;

    VerificationNextListener(MobileVerificationListener verificationFlow) {
        this.verificationFlow = verificationFlow;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        verificationFlow.activity.viewSwitcher.showNext();
        verificationFlow.activity.updateViewVisibility();
        verificationFlow.activity.registerButton.setEnabled(true);
    }
}
