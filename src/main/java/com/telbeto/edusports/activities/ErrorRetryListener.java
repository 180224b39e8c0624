package com.telbeto.edusports.activities;

import android.view.View;

/** Retry after a failed first-run load: loadData registers again only with requestState back at 0. */
class ErrorRetryListener implements View.OnClickListener {
    final Flashscreen flashscreen;

    ErrorRetryListener(Flashscreen flashscreen) {
        this.flashscreen = flashscreen;
    }

    @Override
    public void onClick(View view) {
        flashscreen.requestState = 0;
        flashscreen.loadData();
    }
}
