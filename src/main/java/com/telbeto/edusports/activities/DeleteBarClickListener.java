/*
 * Click handler that passes the clicked view to the bookmark screen's setDeleteBar.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class DeleteBarClickListener implements View.OnClickListener {
    final BookmarkActivity activity;

    DeleteBarClickListener(BookmarkActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.setDeleteBar(view);
    }
}
