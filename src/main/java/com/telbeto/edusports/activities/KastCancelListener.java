/*
 * Dialog cancel listener that only records the cancellation by setting dialogCancelled on the
 * owning KastActivity; it dismisses or closes nothing itself.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class KastCancelListener implements DialogInterface.OnCancelListener {
    private final KastActivity kastActivity;

    KastCancelListener(KastActivity kastActivity) {
        this.kastActivity = kastActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        kastActivity.dialogCancelled = true;
    }
}
