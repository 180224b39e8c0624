/*
 * Click handler that forwards every click on its view to the kast screen's handleActionClick.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastClickListener implements View.OnClickListener {
    final KastActivity activity;

    KastClickListener(KastActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.handleActionClick();
    }
}
