package com.telbeto.edusports.activities;

import android.widget.AbsListView;

/** Asks for the web store's next page when the list is scrolled to its end and more are left. */
class HistoryScrollListener implements AbsListView.OnScrollListener {
    final WebStoreActivity activity;

    HistoryScrollListener(WebStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !activity.loading
                && activity.pageNo * activity.pageSize < activity.totalRecords) {
            activity.loadHistory();
        }
    }
}
