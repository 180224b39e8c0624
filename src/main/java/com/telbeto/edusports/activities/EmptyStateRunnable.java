/*
 * Switches the directory screen to its empty state, whatever the views showed before: the progress
 * view and network error view are hidden and the empty-text view is shown.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class EmptyStateRunnable implements Runnable
{

    final DirectoryNewActivity activity;


    EmptyStateRunnable(DirectoryNewActivity directorynewactivity)
    {
        activity = directorynewactivity;
    }

    public void run()
    {
        activity.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        activity.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.networkError).setVisibility(View.GONE);
    }
}
