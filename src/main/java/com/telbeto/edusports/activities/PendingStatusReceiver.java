package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.core.basecore.AppCore;

/**
 * BroadcastReceiver registered in PendingActivity to respond to registration status updates.
 * Refreshes the pending screen on status 4, or reopens registration on status 1 or 2.
 */
class PendingStatusReceiver extends BroadcastReceiver {
    final PendingActivity owner;

    PendingStatusReceiver(PendingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing regstatus reads as 0 and is ignored. Status 4 refreshes in place after closing
        // any visible progress dialog.
        if (intent.getIntExtra("regstatus", 0) == 4) {
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }
            owner.refreshStatus();
        } else if (intent.getIntExtra("regstatus", 0) == 1
                || intent.getIntExtra("regstatus", 0) == 2) {
            // The session is cleared before registration reopens, and this screen then finishes so
            // Back cannot return to it.
            AppCore.appState.userData.clearSession();
            owner.openRegistration(owner.pendingId, true);
            owner.finish();
        }
    }
}
