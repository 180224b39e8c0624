/*
 * Click handler that starts a payment for the contact fragment's form. It builds a payment bundle
 * from the fragment's kast, channel, form and amount fields, saves the bundle to the channel
 * database, and then opens the payment gateway screen.
 */
package app.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbeto.edusports.activities.PaymentGatewayActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;

class PaymentClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    PaymentClickListener(ContactFragment genericChannelFragment){

        fragment = genericChannelFragment;
    }

    @Override
    public void onClick(View v) {

        // Each click gets a new transaction id, so repeated taps produce separate payment records.
        String transId = ViewUtils.newTransactionId();

        Bundle paymentBundle = new Bundle();
        paymentBundle.putLong("kastServerId", fragment.kastServerId);
        paymentBundle.putLong("channelServerId", fragment.channelServerId);
        paymentBundle.putLong("formServerId", fragment.formId);
        paymentBundle.putString("formXMLData", fragment.fieldXmlTemplate);
        paymentBundle.putString("lkTransId", transId);
        // The gateway id starts empty and paymentStatus starts at 0, while the formSubmitStatus,
        // paymentType and itemJsonArray values are fixed constants.
        paymentBundle.putString("gwTransId", "");
        paymentBundle.putInt("paymentStatus", 0);
        paymentBundle.putInt("formSubmitStatus", 1);
        paymentBundle.putString("amount", fragment.paymentAmount);
        paymentBundle.putString("currency", fragment.paymentCurrency);
        paymentBundle.putInt("paymentType", 2);
        paymentBundle.putString("itemJsonArray", "");

        ChannelDatabase db = new ChannelDatabase(AppCore.AppState);
        // The bundle is stored before the gateway starts, so a local record exists even if the
        // gateway screen never returns.
        db.saveBundle(paymentBundle);

        Intent intent = new Intent(fragment.getActivity(), PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle", paymentBundle);
        // The result comes back to this fragment's onActivityResult with request code 301.
        fragment.startActivityForResult(intent, 301);
    }
}
