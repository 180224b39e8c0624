/*
 * Dialog button handler that clears the static MobileVerification.isVerifying flag, whichever
 * button was pressed, marking that no verification is in progress.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class VerificationDismissListener implements DialogInterface.OnClickListener {
    private final MobileVerificationListener verificationFlow;

    VerificationDismissListener(MobileVerificationListener verificationFlow) {
        this.verificationFlow = verificationFlow;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobileVerification.isVerifying = false;
    }
}
