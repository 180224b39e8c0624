/*
 * Click listener for the directory screen that opens PaymentTransactionActivity with an explicit
 * intent carrying no extras; the directory activity is not finished.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class OpenPaymentClickListener implements View.OnClickListener {
    final DirectoryActivity activity;

    OpenPaymentClickListener(DirectoryActivity directoryActivity) {
        this.activity = directoryActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, PaymentTransactionActivity.class);
        this.activity.startActivity(intent);
    }
}
