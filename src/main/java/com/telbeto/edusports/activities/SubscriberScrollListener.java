package com.telbeto.edusports.activities;

import android.widget.AbsListView;

/**
 * Triggers loadMore() when the last item in the subscriber list becomes visible
 * and no load is currently in progress.
 */
class SubscriberScrollListener implements AbsListView.OnScrollListener {
    final SubscriberListActivity owner;

    SubscriberScrollListener(SubscriberListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires one item before the end: with 20 items, first 12 and 7 visible gives 19 ≥ 19.
        // An empty list (0 ≥ -1) also fires. isLoading guards the repeated calls.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1 && !owner.isLoading) {
            owner.loadMore();
        }
    }
}
