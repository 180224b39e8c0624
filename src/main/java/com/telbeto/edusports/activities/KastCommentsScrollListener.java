package com.telbeto.edusports.activities;

import android.widget.AbsListView;

/**
 * Older comments sit above the newer ones: when the user scrolls to the top of the list, the next
 * (older) page is asked for and put above the rows shown.
 */
class KastCommentsScrollListener implements AbsListView.OnScrollListener {
    final KastCommentsFragment fragment;
    boolean scrolled;

    KastCommentsScrollListener(KastCommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) scrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrolled && firstVisibleItem == 0 && totalItemCount > 0 && !fragment.loading) {
            scrolled = false;
            fragment.scrollToBottom = true;
            fragment.loadComments();
        }
    }
}
