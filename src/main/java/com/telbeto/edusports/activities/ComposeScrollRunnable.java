package com.telbeto.edusports.activities;

import android.widget.ScrollView;

import com.telbeto.edusports.R;

/**
 * Scrolls the compose ScrollView down by 100 pixels when the footer panel
 * is no longer at the expected top position.
 */
class ComposeScrollRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final int targetTop;

    ComposeScrollRunnable(ComposeMessageActivity activity, int targetTop) {
        this.activity = activity;
        this.targetTop = targetTop;
    }

    @Override
    public void run() {
        int scrollY = activity.findViewById(R.id.newk_scrollview).getScrollY();
        int footerTop = activity.findViewById(R.id.newk_footerbtnparent).getTop();
        // targetTop is the footer's expected top. If layout has moved the footer, scroll down
        // 100px from the current position, e.g. scrollY 240 becomes 340. The scroll view clamps to
        // its range.
        if (targetTop != footerTop) {
            ScrollView scrollView = activity.findViewById(R.id.newk_scrollview);
            scrollView.smoothScrollTo(0, scrollY + 100);
        }
    }
}
