package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Closes the kast on tap.
 */
class KastCloseClickListener implements View.OnClickListener {
    final KastActivity activity;

    KastCloseClickListener(KastActivity activity) {
        this.activity = activity;
    }

        @Override
    public void onClick(View view) {
           activity.closeKast();
        }

}
