/*
 * Runnable that switches the directory screen to its empty state: it hides the emptyProgress and
 * networkError views and shows emptyText.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class DirectoryEmptyStateUpdater implements Runnable {
    final DirectoryActivity activity;

    DirectoryEmptyStateUpdater(DirectoryActivity directoryActivity) {
        this.activity = directoryActivity;
    }

    /**
     * It calls findViewById and changes visibility, so it must run on the UI thread.
     */
    @Override
    public void run() {
        this.activity.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        this.activity.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.networkError).setVisibility(View.GONE);
    }
}
