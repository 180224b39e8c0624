/*
 * Starts PaymentTransactionActivity from the HomeActivity's context on each tap, with no extras
 * and no result expected.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens PaymentTransactionActivity when tapped.
 */
class HomePaymentClickListener implements View.OnClickListener {
    final HomeActivity owner;

    HomePaymentClickListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(owner.context, PaymentTransactionActivity.class);
        owner.startActivity(i);
    }
}
