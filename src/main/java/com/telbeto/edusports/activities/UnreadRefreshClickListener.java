/*
 * Click handler that calls loadItems without clearing the selection, the current items or the page
 * counter.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class UnreadRefreshClickListener implements View.OnClickListener {
    final UnreadActivity activity;

    UnreadRefreshClickListener(UnreadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadItems();
    }
}
