// Stand-in for com.google.firebase.auth.FirebaseAuth of firebase-auth, which no package registry
// serves: signing in with a phone credential succeeds when its code is the one PhoneAuthProvider
// issued for its verification id, and fails with a FirebaseException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String code = credential.verificationId == null ? null : PhoneAuthProvider.issued.get(credential.verificationId);
        if (code == null || !code.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The verification code is invalid."));
        }
        PhoneAuthProvider.issued.remove(credential.verificationId);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
