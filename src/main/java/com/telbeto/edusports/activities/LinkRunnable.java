package com.telbeto.edusports.activities;

/** As FormPreviewRunnable, with the descriptor of the index the form named. */
class LinkRunnable implements Runnable {
    final ProfileCallbacks callbacks;
    final String token, first, second;

    LinkRunnable(ProfileCallbacks callbacks, String token, String first, String second) {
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
