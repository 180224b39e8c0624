/*
 * Forwards a click on the directory header to the activity's onHeaderClick, which holds all the
 * handling.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class DirectoryClickListener implements View.OnClickListener {

    final DirectoryActivity activity;

    DirectoryClickListener(DirectoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onHeaderClick();
    }
}
