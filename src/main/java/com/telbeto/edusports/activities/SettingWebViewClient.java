/*
 * WebViewClient for the settings list screen. Its only override, onPageFinished, just calls the
 * default behavior, so pages finish loading as they would with a plain client.
 */
package com.telbeto.edusports.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SettingWebViewClient extends WebViewClient {
    final SettingListActivity activity;

    SettingWebViewClient(SettingListActivity activity) {
        super();
        this.activity = activity;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
