/*
 * On click, logs event "C" through an AppEventLogger on the verification screen, asks the account
 * to sync, and then finishes the screen, in that order.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.basecore.AppCore;

class VerifyClickListener implements View.OnClickListener
{

    final MobileVerification verification;


    VerifyClickListener(MobileVerification mobileverification)
    {
        verification = mobileverification;
    }

    public void onClick(View view)
    {
        (new AppEventLogger(verification)).log("C");
        AppCore.AppState.account.sync();
        verification.finish();
    }
}
