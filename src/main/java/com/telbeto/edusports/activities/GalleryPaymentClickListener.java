/*
 * Click handler that starts the payment transaction screen. It builds the intent from the gallery
 * activity's activityRef context and starts it from the activity.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class GalleryPaymentClickListener implements View.OnClickListener {
    final GalleryHomeActivity galleryActivity;

    GalleryPaymentClickListener(GalleryHomeActivity activity) {
        galleryActivity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(galleryActivity.activityRef, PaymentTransactionActivity.class);
        galleryActivity.startActivity(intent);
    }
}
