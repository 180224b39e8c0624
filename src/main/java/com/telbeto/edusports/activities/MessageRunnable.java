package com.telbeto.edusports.activities;

/** Data the form dispatched: taken as its data. */
class MessageRunnable implements Runnable {
    final ProfileCallbacks callbacks;
    final String text;

    MessageRunnable(ProfileCallbacks callbacks, String text) {
        this.callbacks = callbacks;
        this.text = text;
    }

    @Override
    public void run() {
        callbacks.activity.onFormData(text);
    }
}
