package com.telbeto.edusports.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Submits the verification code as soon as its six digits are in the field (typed, or filled in
 * from the SMS by SmsVerificationReceiver).
 */
class SmsCodeTextWatcher implements TextWatcher {
    final MobileVerification verification;

    SmsCodeTextWatcher(MobileVerification verification) {
        this.verification = verification;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 6 && verification.canRequestOtp()) verification.submitVerificationCode();
    }
}
