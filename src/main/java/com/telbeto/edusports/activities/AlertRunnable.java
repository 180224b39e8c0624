/*
 * When run, it shows one summary line on the activity held by the callbacks; for example, product
 * "Pen", quantity "3", price "2.50" and total "7.50" give "Pen: 3 x 2.50 = 7.50".
 */
package com.telbeto.edusports.activities;

/** A product line the form reports: product, quantity, unit price and total. */
class AlertRunnable implements Runnable {
    final ProfileCallbacks callbacks;
    final String quantity, product, price, total;

    AlertRunnable(ProfileCallbacks callbacks, String quantity, String product, String price, String total) {
        this.callbacks = callbacks;
        this.quantity = quantity;
        this.product = product;
        this.price = price;
        this.total = total;
    }

    @Override
    public void run() {
        callbacks.activity.showSummary(product + ": " + quantity + " x " + price + " = " + total);
    }
}
