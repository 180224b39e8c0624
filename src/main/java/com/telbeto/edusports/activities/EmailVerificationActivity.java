/*
 * Hosts the email verification view and decides what happens after it, or the back button,
 * finishes. The FromPending extra marks the onboarding flow: the back arrow is hidden, skipping is
 * allowed only when email is not required, and success marks the session verified, logs event D
 * and opens the next screen. The fromSubscribe extra instead returns RESULT_OK to the caller. In
 * the pending flow, back presses continue onboarding only when email is optional.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.views.EmailVerificationView;

public class EmailVerificationActivity extends BaseActivity implements EmailVerificationView.VerificationCallback {

    @Override
    public void onVerificationResult(boolean success) {
        Intent mIntent = getIntent();
        // The pending flow takes precedence when both extras are set; with neither extra, success
        // leaves the activity open.
        if (mIntent.getBooleanExtra("FromPending", false)) {
            AppCore.AppState.session.emailVerified = true;
            new AppEventLogger(this).logEvent("D");
            AppCore.AppState.session.openNextScreen();
            finish();

        } else if (mIntent.getBooleanExtra("fromSubscribe", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // The activity is finished first; the session then advances only when email is optional
        // and the launch came from the pending flow.
        super.onBackPressed();


        if (!AppCore.AppState.session.emailRequired) {
            Intent mIntent = getIntent();
            if (mIntent.getBooleanExtra("FromPending", false)) {
                new AppEventLogger(this).logEvent("D");
                AppCore.AppState.session.openNextScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        Intent mIntent = getIntent();
        if (!mIntent.getBooleanExtra("FromPending", false)) {
            findViewById(R.id.back_button).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.back_button).setVisibility(View.GONE);
        }
        // The back arrow routes through onBackPressed, so it follows the same continuation rules
        // as the system back key.
        findViewById(R.id.back_button).setOnClickListener(v -> {
            onBackPressed();
        });

        //Secure Screen
        if (AppSettings.secureScreen == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        EmailVerificationView mEmailVerificationView = (EmailVerificationView) findViewById(R.id.emailVerification);
        // Outside the pending flow, skipping is always disabled.
        if (getIntent().getBooleanExtra("FromPending", false))
            mEmailVerificationView.setCanskip(!AppCore.AppState.session.emailRequired);
        else mEmailVerificationView.setCanskip(false);
        mEmailVerificationView.setCallBack(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
