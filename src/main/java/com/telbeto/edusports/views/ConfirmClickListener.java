package com.telbeto.edusports.views;

import android.content.DialogInterface;

/**
 * Positive button of the verification warning dialog. It continues verification on the
 * SmsRegistrationForm that started it.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final VerifyResponseHandler owner;
    ConfirmClickListener(VerifyResponseHandler owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        owner.owner.continueVerification();
    }

}
