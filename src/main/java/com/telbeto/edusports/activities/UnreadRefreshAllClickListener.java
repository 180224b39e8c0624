/*
 * Click handler that clears the selection and loaded items and redraws the empty list, then calls
 * loadItems before setting page to 1, so loadItems still sees the old page value.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class UnreadRefreshAllClickListener implements View.OnClickListener {
    final UnreadActivity activity;

    UnreadRefreshAllClickListener(UnreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearSelection();
        activity.clearItems();
        activity.adapter.notifyDataSetChanged();
        activity.loadItems();
        activity.page = 1;
    }
}
