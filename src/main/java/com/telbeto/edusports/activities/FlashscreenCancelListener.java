/*
 * Finishes the Flashscreen activity whenever the dialog this listener is set on is cancelled.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class FlashscreenCancelListener implements DialogInterface.OnCancelListener {
    final Flashscreen activity;

    FlashscreenCancelListener(Flashscreen flashscreen) {
        this.activity = flashscreen;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
