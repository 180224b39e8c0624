package com.telbeto.edusports.activities;

import android.view.View;

/** Retry on the splash's no-network snackbar: tries the first-run load again. */
class NetworkRetryListener implements View.OnClickListener {
    final Flashscreen flashscreen;

    NetworkRetryListener(Flashscreen flashscreen) {
        this.flashscreen = flashscreen;
    }

    @Override
    public void onClick(View view) {
        flashscreen.loadData();
    }
}
