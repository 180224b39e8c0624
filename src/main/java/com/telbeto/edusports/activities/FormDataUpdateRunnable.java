package com.telbeto.edusports.activities;

/** The form handed back its data (IntroFormCallbacks.setFormData): it is returned to the caller. */
class FormDataUpdateRunnable implements Runnable {
    final IntroFormCallbacks callbacks;

    FormDataUpdateRunnable(IntroFormCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.introFormActivity.handleResult(callbacks.introFormActivity.introData);
    }
}
