/*
 * Receives a failed task's exception for the MobileVerification screen; onFailure takes no action,
 * so the screen stays as it was.
 */
package com.telbeto.edusports.activities;

import com.google.android.gms.tasks.OnFailureListener;

class VerificationFailureListener implements OnFailureListener
{

    final MobileVerification verification;


    VerificationFailureListener(MobileVerification mobileverification)
    {
        verification = mobileverification;
    }

    public void onFailure(Exception exception)
    {
    }
}
