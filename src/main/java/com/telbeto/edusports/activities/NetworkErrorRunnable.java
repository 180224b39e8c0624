/*
 * Runnable that makes the networkError view of the WebStoreActivity it was given visible.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class NetworkErrorRunnable implements Runnable {
    final WebStoreActivity directory;

    NetworkErrorRunnable(WebStoreActivity act) {
        directory = act;
    }

    @Override
    public void run() {
        directory.findViewById(R.id.networkError).setVisibility(View.VISIBLE);
    }
}
