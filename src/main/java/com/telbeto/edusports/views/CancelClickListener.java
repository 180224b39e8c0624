/*
 * Negative button of the verification warning dialog; its click adds nothing beyond the dialog
 * closing itself.
 */
package com.telbeto.edusports.views;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{   final VerifyResponseHandler owner;
    CancelClickListener(VerifyResponseHandler owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
