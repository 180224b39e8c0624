/*
 * Completion listener for the phone sign-in task. Success moves on to validateRegistration.
 * Failure re-enables the verify button and shows an "Invalid Code" toast through the app state's
 * checker.
 */
package com.telbeto.edusports.firebasesignin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import com.telbeto.edusports.core.basecore.AppCore;

/** The phone sign-in ended: a signed-in number is registered with the app server next. */
class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    final FirebaseMobileVerification verification;

    SignInCompleteListener(FirebaseMobileVerification fmv) {
        verification = fmv;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            verification.validateRegistration();
        } else {
            verification.verifyButton.setEnabled(true);
            AppCore.AppState.checker.showToast("Invalid Code", 1);
        }
    }
}
