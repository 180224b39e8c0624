package com.telbeto.edusports.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbeto.edusports.R;

/** Keeps the store's pages in the screen's web view and closes the wait dialog once one is shown. */
class WebStoreWebViewClient extends WebViewClient {
    final WebStoreActivity activity;

    WebStoreWebViewClient(WebStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onPageFinished(view, failingUrl);
        activity.findViewById(R.id.networkError).setVisibility(View.VISIBLE);
    }
}
