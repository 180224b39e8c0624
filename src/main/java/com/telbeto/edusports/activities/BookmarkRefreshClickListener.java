/*
 * Click handler that rebuilds the bookmark list: it resets the selection, replaces the adapter's
 * items with a fresh bookmark query, then redraws the list.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class BookmarkRefreshClickListener implements View.OnClickListener {
    final BookmarkActivity activity;

    BookmarkRefreshClickListener(BookmarkActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.resetSelection();
        this.activity.listAdapter.items.clear();
        this.activity.listAdapter.items.addAll(this.activity.getBookmarks());
        this.activity.refreshList();
    }
}
