/*
 * Shows the directory screen's network error view. Unlike EmptyStateRunnable, it leaves the
 * progress and empty-text views as they are.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class NetworkErrorRunnable2 implements Runnable
{

    final DirectoryNewActivity activity;


    NetworkErrorRunnable2(DirectoryNewActivity directorynewactivity)
    {
        activity = directorynewactivity;
    }

    public void run()
    {
        activity.findViewById(R.id.networkError).setVisibility(View.VISIBLE);
    }
}
