package com.telbeto.edusports.activities;

/** The form asked to be shown again (a second after its request). */
class DelayedRefreshRunnable implements Runnable {
    final ProfileCallbacks callbacks;

    DelayedRefreshRunnable(ProfileCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.reloadProfileForm();
    }
}
