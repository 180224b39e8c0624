/*
 * ViewPager that can stop swiping: while paging is disabled, both touch hooks return false without
 * reaching the pager, so only code can change the page.
 */
package com.telbeto.edusports.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off, leaving page changes to its tabs. */
public class NonSwipeViewPager extends ViewPager {
    /**
     * Swiping is on until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, super is never called, so the pager neither consumes nor scrolls on the
        // touch.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, it never intercepts, so child views keep getting their touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
