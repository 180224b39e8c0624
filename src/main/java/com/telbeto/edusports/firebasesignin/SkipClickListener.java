/*
 * Lets the user leave unverified: logs the same "C" event as a verified finish, continues the app
 * launch and closes the verification screen.
 */
package com.telbeto.edusports.firebasesignin;

import android.view.View;

import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.basecore.AppCore;

class SkipClickListener implements View.OnClickListener
{

    final FirebaseMobileVerification verification;

    SkipClickListener(FirebaseMobileVerification fmv)
    {
        verification = fmv;
    }

    @Override
    public void onClick(View arg0)
    {
        new AppEventLogger(verification).log("C");
        AppCore.AppState.checker.continueLaunch();
        verification.finish();
    }


}
