package app.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbeto.edusports.activities.PaymentGatewayActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;

/**
 * The Pay button of a kast (paymentType 2): PaymentClickListener's job for ContactFragment. The
 * payment row is stored, then the gateway opens for request 301, handled in onActivityResult.
 */
class PayClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    PayClickListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle paymentBundle = new Bundle();
        paymentBundle.putLong("kastServerId", fragment.kastServerId);
        paymentBundle.putLong("channelServerId", fragment.channelServerId);
        paymentBundle.putLong("formServerId", fragment.formId);
        paymentBundle.putString("formXMLData", fragment.fieldXmlTemplate);
        paymentBundle.putString("lkTransId", ViewUtils.newTransactionId());
        paymentBundle.putString("gwTransId", "");
        paymentBundle.putInt("paymentStatus", 0);
        paymentBundle.putInt("formSubmitStatus", 1);
        paymentBundle.putString("amount", fragment.paymentAmount);
        paymentBundle.putString("currency", fragment.paymentCurrency);
        paymentBundle.putInt("paymentType", 2);
        paymentBundle.putString("itemJsonArray", "");
        new ChannelDatabase(AppCore.AppState).saveBundle(paymentBundle);

        Intent intent = new Intent(fragment.getActivity(), PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle", paymentBundle);
        fragment.startActivityForResult(intent, 301);
    }
}
