/*
 * Shows the privacy policy page named by AppConstant.privacyPolicyURL in a web view under a
 * toolbar with an up arrow. A progress dialog is shown before the page starts loading and is
 * dismissed on destroy if it is still up.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppConstant;

/** The privacy policy page the server named, in a web view (PrivacyPolicyWebClient keeps it there). */
public class PrivacyPolicyActivity extends BaseActivity {
    /**
     * Shown while the page loads; the web client gets this activity as well.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setSupportActionBar((Toolbar) findViewById(R.id.privacy_toolbar));
        getSupportActionBar().setTitle(getString(R.string.setting_privacy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        WebView web = findViewById(R.id.privacy_webview);
        web.setWebViewClient(new PrivacyPolicyWebClient(this));
        // The dialog goes up before loadUrl, so it covers the whole load.
        progressDialog.show();
        web.loadUrl(AppConstant.privacyPolicyURL);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away so the dialog does not outlive its activity.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to whatever opened it.
        finish();
        return true;
    }
}
