/*
 * Click handler that opens the payment transaction screen from the directory activity; the intent
 * is built on the activity's stored context and started through the activity itself.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class DirectoryPaymentClickListener implements View.OnClickListener {
    private final DirectoryNewActivity directoryActivity;

    DirectoryPaymentClickListener(DirectoryNewActivity directoryActivity) {
        this.directoryActivity = directoryActivity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(directoryActivity.context, PaymentTransactionActivity.class);
        directoryActivity.startActivity(i);
    }
}
