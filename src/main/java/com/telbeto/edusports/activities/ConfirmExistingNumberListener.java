package com.telbeto.edusports.activities;

import android.content.DialogInterface;

import app.intro.form.SmsVerificationSender;

/** Yes on the "number already registered" warning: the code is asked for as for a new number. */
class ConfirmExistingNumberListener implements DialogInterface.OnClickListener {
    final MobileVerificationCallback callback;

    ConfirmExistingNumberListener(MobileVerificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobileVerificaionActivity a = callback.verificationActivity;
        new SmsVerificationSender(a.fullName, a.firstName, a.lastName, a.countryCode, a.mobileField.getText().toString().trim(), a).send(a);
    }
}
