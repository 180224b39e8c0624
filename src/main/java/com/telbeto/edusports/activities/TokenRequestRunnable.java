package com.telbeto.edusports.activities;

/** The user's token (URL-encoded) the form asked for, handed back to the form with its request. */
class TokenRequestRunnable implements Runnable {
    final IntroFormCallbacks callbacks;
    final String token, xmlData, userAgent;

    TokenRequestRunnable(IntroFormCallbacks callbacks, String token, String xmlData, String userAgent) {
        this.callbacks = callbacks;
        this.token = token;
        this.xmlData = xmlData;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        callbacks.introFormActivity.formView.updateFieldValues(token, xmlData, userAgent);
    }
}
