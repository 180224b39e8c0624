package com.telbeto.edusports.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that detects when the payment gateway redirects to the success or failure URL.
 * Sets pageFinished and paymentStatus to trigger the result processing.
 */
class PaymentGatewayWebViewClient extends WebViewClient {
    final PaymentGatewayActivity owner;

    PaymentGatewayWebViewClient(PaymentGatewayActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the WebView itself load the URL, once.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The match is exact, so a redirect with extra query parameters matches neither URL and
        // leaves the status unchanged.
        if (url.equals(owner.successUrl)) {
            owner.pageFinished = true;
            // Success sets 2 and failure sets 1. These are the same codes PaymentStatusReceiver
            // uses for broadcast status 0 and 1.
            owner.paymentStatus = 2;
        } else if (url.equals(owner.failureUrl)) {
            owner.pageFinished = true;
            owner.paymentStatus = 1;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
