/*
 * Shows one product line the form reports as a long toast on the intro form screen.
 */
package com.telbeto.edusports.activities;

/** A product line the form reports: shown above the form. */
class ProductUpdateRunnable implements Runnable {
    final IntroFormCallbacks callbacks;
    final String quantity, product, price, total;

    ProductUpdateRunnable(IntroFormCallbacks callbacks, String quantity, String product, String price, String total) {
        this.callbacks = callbacks;
        this.quantity = quantity;
        this.product = product;
        this.price = price;
        this.total = total;
    }

    @Override
    public void run() {
        // For product "Ball", quantity "2", price "5" and total "10" this shows "Ball: 2 x 5 =
        // 10".
        callbacks.introFormActivity.showSummary(product + ": " + quantity + " x " + price + " = " + total);
    }
}
