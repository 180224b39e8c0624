/*
 * Maps the status extra of a payment-result broadcast onto PaymentGatewayActivity.paymentStatus
 * and calls updateStatus(). It does this only for broadcasts whose txnid matches the activity's
 * expectedTxnId.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates paymentStatus and calls updateStatus() when the result of the expected transaction arrives.
 */
class PaymentStatusReceiver extends BroadcastReceiver {
    final PaymentGatewayActivity owner;

    PaymentStatusReceiver(PaymentGatewayActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on expectedTxnId makes a broadcast without txnid fail the match instead
        // of throwing.
        if (owner.expectedTxnId.equals(intent.getStringExtra("txnid"))) {
            owner.txMessage = intent.getStringExtra("txmessage");
            // Status 0, 1 and 2 become paymentStatus 2, 1 and 3; a missing or other status becomes
            // 0.
            switch (intent.getIntExtra("status", -1)) {
                case 0:
                    owner.paymentStatus = 2;
                    break;
                case 1:
                    owner.paymentStatus = 1;
                    break;
                case 2:
                    owner.paymentStatus = 3;
                    break;
                default:
                    owner.paymentStatus = 0;
                    break;
            }
            owner.updateStatus();
        }
    }
}
