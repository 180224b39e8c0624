/*
 * Page change listener that reports page changes to the kast activity and shows any pending item
 * once a scroll has settled.
 */
package com.telbeto.edusports.activities;

import androidx.viewpager.widget.ViewPager;

class KastPageChangeListener2 extends ViewPager.SimpleOnPageChangeListener {
    final KastActivity activity;

    KastPageChangeListener2(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // An offset of exactly 0 means page i sits fully in place, so onPageChanged may run again
        // for a page onPageSelected already reported.
        if (v == 0) {
            activity.onPageChanged(i);

            if (activity.pendingItemId != 0) {
                activity.showPendingItem(activity.pendingItemId);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        activity.onPageChanged(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
