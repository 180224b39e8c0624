package com.telbeto.edusports.activities;

/** A price the form reports, with its label: shown above the form. */
class PriceUpdateRunnable implements Runnable {
    final IntroFormCallbacks callbacks;
    final String price, priceLabel;

    PriceUpdateRunnable(IntroFormCallbacks callbacks, String price, String priceLabel) {
        this.callbacks = callbacks;
        this.price = price;
        this.priceLabel = priceLabel;
    }

    @Override
    public void run() {
        callbacks.introFormActivity.showSummary(priceLabel + ": " + price);
    }
}
