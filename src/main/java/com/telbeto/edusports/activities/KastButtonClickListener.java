/*
 * Click handler that forwards any click on its view to the kast activity's onKastButtonClicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastButtonClickListener implements View.OnClickListener {
    final KastActivity activity;

    KastButtonClickListener(KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKastButtonClicked();
    }
}
