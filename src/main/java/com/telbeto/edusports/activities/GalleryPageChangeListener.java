package com.telbeto.edusports.activities;

import androidx.viewpager.widget.ViewPager;

/**
 * Media of one gallery tab stop playing when another tab is shown.
 */
class GalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final GalleryActivity activity;

    GalleryPageChangeListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.releasePlayers();
    }
}
