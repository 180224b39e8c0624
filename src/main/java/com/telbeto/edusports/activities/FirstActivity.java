/*
 * Registration screen shown during onboarding. It builds the toolbar, wires the skip button and
 * attaches an SMS registration form that reports back through onRefresh. A successful refresh logs
 * event C, opens the session's next screen and closes this one. When registration is required, the
 * skip button is hidden and back presses do not advance; otherwise a back press from the pending
 * flow also advances.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.channel.listeners.RefreshListener;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.views.SmsRegistrationForm;

public class FirstActivity extends BaseActivity implements RefreshListener {

    /**
     * Set to this in onCreate and used as the context for the event logger and for finding the
     * focused view.
     */
    public Activity activity;

    private void setupToolbar() {

        final Toolbar toolbar = findViewById(R.id.a_fa_toolbar);

        setSupportActionBar(toolbar);

        toolbar.setLogo(R.drawable.logoblue);

        // The title text is cleared so only the logo and the custom title view show; a missing
        // action bar is ignored.
        try {
            getSupportActionBar().setTitle("");
        } catch (Exception e) {
        }
        ViewUtils.styleToolbar(toolbar);
        ViewUtils.styleTitle(findViewById(R.id.a_fa_toolbar_title));
        ((TextView) findViewById(R.id.a_fa_toolbar_title)).setText(getString(R.string.register));


        // Two app codes get their own toolbar background drawable.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }

    }

    @Override
    public void onRefresh(boolean success) {
        if (success) {
            new AppEventLogger(activity).logEvent("C");
            AppCore.AppState.session.openNextScreen();
            finish();

        }
    }


    public void setupSkipButton() {
        final View skipBttn = findViewById(R.id.a_set_skip);
        skipBttn.setOnClickListener(new FirstActivityExitListener(this));
    }

    public void hideKeyboard() {
        // Relies on activity being set, so this must run after the assignment in onCreate.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


    @Override
    public void onBackPressed() {
        // super runs first, so this screen is already finishing when the next one opens.
        super.onBackPressed();


        if (!AppCore.AppState.session.registrationRequired) {
            Intent mIntent = getIntent();
            if (mIntent.getBooleanExtra("FromPending", false)) {
                new AppEventLogger(activity).logEvent("C");
                AppCore.AppState.session.openNextScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The startup flag is cleared before any base class setup runs.
        AppCore.startupFlag = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // Must come before the setup calls, because hideKeyboard and event logging read activity.
        activity = this;
        setupToolbar();
        setupSkipButton();
        hideKeyboard();

        // The form receives this activity as its refresh listener, which is how a successful
        // registration reaches onRefresh.
        SmsRegistrationForm smsHandler = new SmsRegistrationForm(this, findViewById(R.id.sms_body), this);
        smsHandler.setup();
        if (AppCore.AppState.session.registrationRequired) {
            findViewById(R.id.a_set_skip).setVisibility(View.GONE);
        }
        //Secure Screen
        if (AppSettings.secureScreen == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
