package com.telbeto.edusports.activities;

/** The user descriptor (URL-encoded) the form asked for, handed back with its request. */
class FormPreviewRunnable implements Runnable {
    final ProfileCallbacks callbacks;
    final String token, first, second;

    FormPreviewRunnable(ProfileCallbacks callbacks, String token, String first, String second) {
        this.callbacks = callbacks;
        this.token = token;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        callbacks.activity.formView.updateFieldValues(token, first, second);
    }
}
