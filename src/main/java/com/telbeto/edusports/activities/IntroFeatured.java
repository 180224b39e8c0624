/*
 * Shows the intro pages in a pager with a single Next button. Each tap advances one page, and a
 * tap on the last page records the intro as seen and hands control back to the session's launch
 * flow.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import adapter.IntroPagerAdapter;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

/** Intro walked page by page with a Next button; after the last page the launch goes on. */
public class IntroFeatured extends BaseActivity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen_intro_help);
        setSupportActionBar(findViewById(R.id.ih_toolbar));
        pager = findViewById(R.id.ih_pager);
        pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager(), this));
        Button next = findViewById(R.id.ih_skip);
        next.setText(R.string.ob_next);
        next.setOnClickListener(new IntroFeaturedClickListener(this));
    }

    void next() {
        // With 3 pages, taps move from page 0 to 1 to 2, and a tap on page 2 falls through to
        // finish the intro.
        if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            return;
        }
        // The seen flag is stored in the database and set on the session before openNextScreen
        // runs.
        new ChannelDatabase(this).setIntroSeen(1);
        AppCore.AppState.session.introSeen = 1;
        new AppEventLogger(this).logEvent("B");
        AppCore.AppState.session.openNextScreen();
        finish();
    }
}
