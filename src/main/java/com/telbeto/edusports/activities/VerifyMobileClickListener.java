/*
 * Gates the directory's verification screen on the shared app state. A verificationStatus of
 * exactly 1 opens the screen through the owner. Any other value only shows the verify-mobile
 * toast, with 1 passed as showToast's second argument.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;

class VerifyMobileClickListener implements View.OnClickListener {
    final DirectoryActivity owner;
    VerifyMobileClickListener(DirectoryActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ViewUtils viewUtils = AppCore.AppState.viewUtils;
        if (viewUtils.verificationStatus == 1) {
            owner.openVerification();
        } else {
            viewUtils.showToast(owner.getString(R.string.toast_verfiymobile), 1);
        }
    }
}
