/*
 * Runnable that, when run, passes the stored string to handleResult on the activity reached
 * through the given callbacks object.
 */
package com.telbeto.edusports.activities;

class ChannelCallbackRunnable implements Runnable {

    final IntroFormCallbacks callbacks;
    final String value;

    ChannelCallbackRunnable(IntroFormCallbacks callbacks, String value) {
        this.callbacks = callbacks;
        this.value = value;
    }

    @Override
    public void run() {
        callbacks.introFormActivity.handleResult(value);
    }
}
