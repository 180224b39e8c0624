package com.telbeto.edusports.activities;

import android.database.Cursor;

import com.telbeto.edusports.core.ChannelDatabase;

/** The form asks how many of a product are in the cart: the count goes back under its quantity property. */
class ProductQuantityRunnable implements Runnable {
    final IntroFormCallbacks callbacks;

    ProductQuantityRunnable(IntroFormCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        IntroFormActivity activity = callbacks.introFormActivity;
        long quantity = 0;
        try (Cursor c = new ChannelDatabase(activity).getDatabase().rawQuery(
                "SELECT TOTAL(Quantity) FROM LK_ShoppingBagItem WHERE ItemCode=?", new String[]{activity.productId})) {
            if (c.moveToFirst()) quantity = c.getLong(0);
        }
        activity.formView.updateFieldValues(activity.productId, activity.quantityProperty, String.valueOf(quantity));
    }
}
