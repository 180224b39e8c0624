/*
 * Runnable that, when run, enables the profile activity's form controls again, passing false as
 * the second flag.
 */
package com.telbeto.edusports.activities;

/** The form's controls are enabled again. */
class RefreshRunnable implements Runnable {
    final ProfileCallbacks callbacks;

    RefreshRunnable(ProfileCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.formView.setControlsEnabled(true, false);
    }
}
