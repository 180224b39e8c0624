/*
 * Intro walkthrough built from a view pager of intro pages, a row of circle icons acting as page
 * indicators, and a styled skip button. Setting up the pager marks the intro as seen both in the
 * database and in the session, so it counts as seen as soon as the screen is created. A back press
 * repeats that marking, logs event B and opens the session's next screen. Page changes and the
 * skip button are handed to separate listener classes that receive this activity.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import adapter.IntroPagerAdapter;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.joanzapata.iconify.widget.IconTextView;

public class FirstScreenIntroHelp extends BaseActivity {

    /**
     * One icon per pager page; null until createIndicators runs.
     */
    IconTextView[] indicators;
    ViewPager pager;
    IntroPagerAdapter pagerAdapter;
    public boolean pagerInitialized = false;
    public Activity activity;

    /**
     * Builds one hollow circle icon per page in the scroller row, each padded 12 dp on both sides;
     * for example, three pages add three icons.
     */
    void createIndicators(int length) {
        indicators = new IconTextView[length];
        LinearLayout surface = findViewById(R.id.ih_scroller);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both values are 12 dp converted to pixels; only pending is used for padding.
        int pending = AppCore.AppState.dpToPx(12);
        int actual = AppCore.AppState.dpToPx(12);


        for (int x = 0; x < length; x++) {
            indicators[x] = new IconTextView(this);
            indicators[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            indicators[x].setPadding(pending, 0, pending, 0);
            indicators[x].setText("{fa-circle-o}");
            // API 23 and above use the theme-aware getColor overload; older versions use the
            // deprecated one.
            if (Build.VERSION.SDK_INT >= 23) {
                indicators[x].setTextColor(getResources().getColor(R.color.green, null));
            } else {
                indicators[x].setTextColor(getResources().getColor(R.color.green));
            }

            surface.addView(indicators[x], params);
        }
    }

    /**
     * Fills the icon at pos and hollows every other one; an out-of-range position or missing icons
     * leave the row unchanged.
     */
    void updateIndicators(int pos) {

        if (indicators == null) return;
        if (pos >= indicators.length || pos < 0) return;
        for (int x = 0; x < indicators.length; x++) {
            if (x == pos) {
                indicators[x].setText("{fa-circle}");
            } else {
                indicators[x].setText("{fa-circle-o}");
            }
        }

    }


    public void setupSkipButton() {

        ViewUtils.styleButton(findViewById(R.id.ih_skip), 2);

        findViewById(R.id.ih_skip).setOnClickListener(new SkipIntroListener(this));
    }

    public void setupPager() {
        pagerInitialized = true;
        ChannelDatabase db = new ChannelDatabase(getApplicationContext());
        // Persisted and mirrored in the session so both stay in step.
        db.setIntroSeen(1);
        AppCore.AppState.session.introSeen = 1;

        pager.setOnPageChangeListener(new FirstScreenPageListener(this));

    }

    @Override
    public void onBackPressed() {
        ChannelDatabase db = new ChannelDatabase(this);
        db.setIntroSeen(1);
        AppCore.AppState.session.introSeen = 1;
        // super runs before logging and navigation, so this screen is already finishing when the
        // next one opens.
        super.onBackPressed();
        new AppEventLogger(activity).logEvent("B");
        AppCore.AppState.session.openNextScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen_intro_help);
        activity = this;

        Toolbar tb = findViewById(R.id.ih_toolbar);
        setSupportActionBar(tb);
        tb.setLogo(R.drawable.logoblue);

        ViewUtils.styleToolbar(tb);
        ViewUtils.styleTitle(findViewById(R.id.ih_toolbar_title));

        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.ih_toolbar_title)).setText(AppCore.AppState.session.title);

        //Secure Screen
        if (AppSettings.secureScreen == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        pager = (ViewPager) findViewById(R.id.ih_pager);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);


        // Runs after the adapter is attached, so the page change listener is registered on a
        // populated pager.
        setupPager();


        // Indicators are sized from the adapter count, and then page 0 is shown as active to match
        // the pager's first page.
        createIndicators(pagerAdapter.getCount());
        updateIndicators(0);

        setupSkipButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
