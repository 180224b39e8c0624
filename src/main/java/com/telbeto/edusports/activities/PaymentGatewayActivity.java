package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * The payment gateway's pages in a WebView, opened for request 301 with the "paymentBundle" the
 * caller stored. The gateway page (PAYMENT_SETTINGS payurl) ends at the success or failure URL
 * (paysurl / payfurl), and the server confirms with PAYMENT_STATUS. The caller gets back
 * "paymentStatus" (1 paid, 3 no message, anything else unpaid), "transid", "amount", "currency".
 */
public class PaymentGatewayActivity extends BaseActivity {
    String successUrl;
    String failureUrl;
    boolean pageFinished;
    /** 0 unknown, 1 failed, 2 paid, 3 status 2 of PAYMENT_STATUS (see PaymentStatusReceiver). */
    int paymentStatus;
    String expectedTxnId = "";
    String txMessage;
    Bundle paymentBundle;
    private final BroadcastReceiver statusReceiver = new PaymentStatusReceiver(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_payment_gateway);
        paymentBundle = getIntent().getBundleExtra("paymentBundle");
        expectedTxnId = paymentBundle.getString("lkTransId", "");
        ChannelDatabase db = new ChannelDatabase(this);
        successUrl = db.getSetting("payment.paysurl");
        failureUrl = db.getSetting("payment.payfurl");
        String payUrl = db.getSetting("payment.payurl");
        // The server has not sent the gateway's address (PAYMENT_SETTINGS): nothing can be paid.
        if (payUrl.isEmpty()) {
            AppCore.AppState.networkChecker.showToast("Payment is not available", 0);
            updateStatus();
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("PAYMENT_STATUS"));
        AppCore.AppState.paymentScreenActive = true;
        WebView webView = (WebView) findViewById(R.id.payment_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PaymentGatewayWebViewClient(this));
        webView.loadUrl(Uri.parse(payUrl).buildUpon()
                .appendQueryParameter("txnid", expectedTxnId)
                .appendQueryParameter("amount", paymentBundle.getString("amount"))
                .appendQueryParameter("currency", paymentBundle.getString("currency"))
                .appendQueryParameter("deviceid", AppCore.AppState.networkChecker.deviceId)
                .appendQueryParameter("surl", successUrl)
                .appendQueryParameter("furl", failureUrl).build().toString());
    }

    /** Leaving the gateway page returns what is known of the payment so far. */
    @Override
    public void onBackPressed() {
        updateStatus();
    }

    /** Stores the result on the payment row and returns it in the codes the callers read. */
    void updateStatus() {
        int status = paymentStatus == 2 ? 1 : paymentStatus == 3 ? 3 : paymentStatus == 1 ? 2 : 0;
        new ChannelDatabase(this).updatePaymentStatus(expectedTxnId, status);
        setResult(RESULT_OK, new Intent().putExtra("paymentStatus", status).putExtra("transid", expectedTxnId)
                .putExtra("amount", paymentBundle.getString("amount")).putExtra("currency", paymentBundle.getString("currency")));
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        AppCore.AppState.paymentScreenActive = false;
        super.onDestroy();
    }
}
