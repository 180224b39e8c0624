/*
 * Submits the Firebase SMS code without a button press: when the code field holds exactly six
 * characters, it disables verify, copies the text into smsCode and signs in with a credential
 * built from the stored verificationId.
 */
package com.telbeto.edusports.firebasesignin;

import android.text.Editable;
import android.text.TextWatcher;

import com.telbeto.edusports.R;
import com.telbeto.edusports.views.ExtendedEditText;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

class SmsCodeWatcher implements TextWatcher
{
    final FirebaseMobileVerification verification;

    SmsCodeWatcher(FirebaseMobileVerification fmv) {
        verification = fmv;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Exactly six: a seventh character does not resubmit, but deleting back to six does.
        if(s.length() == 6) {
	        verification.verifyButton.setEnabled(false);
            verification.smsCode =(String.valueOf(((ExtendedEditText) verification.findViewById(R.id.a_set_smscode)).getText()));
            PhoneAuthCredential pauc = PhoneAuthProvider.getCredential (verification.verificationId, verification.smsCode);
            verification.signInWithCredential(pauc);
        }
    }
}
