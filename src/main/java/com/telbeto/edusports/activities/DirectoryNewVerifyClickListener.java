/*
 * Click handler that opens the contacts screen only when a shared verification flag in the app
 * core allows it.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class DirectoryNewVerifyClickListener implements View.OnClickListener {
    final DirectoryNewActivity activity;

    DirectoryNewVerifyClickListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only a status of exactly 1 opens contacts; any other value shows the verify-mobile
        // string as a long toast instead.
        if (AppCore.AppState.viewUtils.verifyStatus == 1) {
            activity.openContacts();
        } else {
            AppCore.AppState.viewUtils.showToast(activity.getString(R.string.toast_verfiymobile), Toast.LENGTH_LONG);
        }
    }
}
