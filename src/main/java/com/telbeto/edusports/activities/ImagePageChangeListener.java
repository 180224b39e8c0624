package com.telbeto.edusports.activities;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the full-screen pager's position, and so its share and delete buttons, on the page shown.
 */
class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final FullScreenImageAMainActivity activity;

    ImagePageChangeListener(FullScreenImageAMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.position = position;
        activity.updateButtons();
    }
}
