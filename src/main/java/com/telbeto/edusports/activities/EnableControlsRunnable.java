/*
 * Runnable posted from IntroFormCallbacks.refresh that calls setControlsEnabled(true, false) on
 * the intro form's view when it runs.
 */
package com.telbeto.edusports.activities;

class EnableControlsRunnable implements Runnable {
    final IntroFormCallbacks formCallbacks;

    EnableControlsRunnable(IntroFormCallbacks callbacks) {
        formCallbacks = callbacks;
    }

    public void run() {
        formCallbacks.introFormActivity.formView.setControlsEnabled(true, false);
    }
}
