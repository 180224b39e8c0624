package com.telbeto.edusports.activities;

/** The amount to pay the form reports (and the amount before any discount): shown above the form. */
class PaymentUpdateRunnable implements Runnable {
    final IntroFormCallbacks callbacks;
    final String amount, currencyCode, originalAmount, currencySymbol;

    PaymentUpdateRunnable(IntroFormCallbacks callbacks, String amount, String currencyCode, String originalAmount, String currencySymbol) {
        this.callbacks = callbacks;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.originalAmount = originalAmount;
        this.currencySymbol = currencySymbol;
    }

    @Override
    public void run() {
        callbacks.introFormActivity.showSummary(currencySymbol + amount + " " + currencyCode
                + (originalAmount.equals(amount) ? "" : " (" + currencySymbol + originalAmount + ")"));
    }
}
