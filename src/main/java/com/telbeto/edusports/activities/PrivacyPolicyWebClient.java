/*
 * Drives the privacy policy WebView for PrivacyPolicyActivity and shares that activity's progress
 * dialog: tapping a link shows the dialog and a finished page hides it.
 */
package com.telbeto.edusports.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppConstant;

class PrivacyPolicyWebClient extends WebViewClient {
    final PrivacyPolicyActivity activity;

    PrivacyPolicyWebClient(PrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.activity.progressDialog.isShowing())
            this.activity.progressDialog.dismiss();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Fires for HTTP errors on any resource, not only the main page, and shows the
        // could-not-open toast each time.
        AppCore.AppState.utils.showToast(activity.getString(R.string.toast_notopenurl), Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Any tapped link loads the policy address instead of the tapped URL. Returning true stops
        // the WebView from loading the original request itself.
        view.loadUrl(AppConstant.privacyPolicyURL);
        if (!this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.setMessage("Please Wait...");
            this.activity.progressDialog.show();
        }
        return true;
    }
}
