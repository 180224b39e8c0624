package com.telbeto.edusports.activities;

import androidx.viewpager.widget.ViewPager;

class KastPageChangeListener implements ViewPager.OnPageChangeListener {
    final WS_KastActivity activity;

    KastPageChangeListener(WS_KastActivity wsKastActivity) {
        activity = wsKastActivity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Loads more history once scrolling reaches the last five kasts (e.g. position 15 of 20).
        // loading stops repeat calls while scrolling continues.
        if (i >= activity.kasts.length() - 5 && !activity.loading)
            activity.loadHistory();
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
