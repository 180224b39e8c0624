/*
 * Receives Firebase phone verification events for the request made in requestVerificationCode.
 * When the code is sent it dismisses the progress dialog, switches to the code view, starts the
 * resend timer and stores the verificationId that later credentials need. A credential that
 * Firebase completes on its own goes straight to sign-in, and a failure re-enables both buttons so
 * the user can retry.
 */
package com.telbeto.edusports.firebasesignin;

import android.widget.Toast;

import com.telbeto.edusports.core.basecore.AppCore;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

class VerificationStateCallbacks extends PhoneAuthProvider.OnVerificationStateChangedCallbacks
{
    final FirebaseMobileVerification verification;

    VerificationStateCallbacks(FirebaseMobileVerification fmv)
    {
        verification = fmv;
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken)
    {
        super.onCodeSent(verificationId, forceResendingToken);
        // The dialog exists because submitRegistration creates it before the request.
        if (verification.progressDialog.isShowing())
        {
            verification.progressDialog.dismiss();
        }
        verification.viewSwitcher.showNext();
        verification.updateVisibility();
        verification.verifyButton.setEnabled(true);
        verification.startResendTimer();
        // The verify button and SmsCodeWatcher both build credentials from this id.
        verification.verificationId = verificationId;
        AppCore.AppState.checker.showToast("Verification Code Sent", 1);
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential)
    {
        verification.signInWithCredential(phoneAuthCredential);
    }

    @Override
    public void onVerificationFailed(FirebaseException e)
    {
        verification.progressDialog.dismiss();
        // Re-enabled so the number can be submitted again.
        verification.registerButton.setEnabled(true);
        verification.verifyButton.setEnabled(true);
        Toast.makeText(verification.getBaseContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
    }

}
