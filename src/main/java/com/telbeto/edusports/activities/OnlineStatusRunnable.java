/*
 * Runnable that sets the profile activity's editButton visibility from the form's flag; only
 * Boolean.TRUE shows it, so false or null hides it with GONE.
 */
package com.telbeto.edusports.activities;

import android.view.View;

/** The form shows or hides the save button. */
class OnlineStatusRunnable implements Runnable {
    final ProfileCallbacks callbacks;
    final Boolean visible;

    OnlineStatusRunnable(ProfileCallbacks callbacks, Boolean visible) {
        this.callbacks = callbacks;
        this.visible = visible;
    }

    @Override
    public void run() {
        callbacks.activity.editButton.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
    }
}
