package com.telbeto.edusports.activities;

import android.view.View;

class KastRefreshClickListener2 implements View.OnClickListener {
    final KastActivity activity;

    KastRefreshClickListener2(KastActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(View v) {
            // The list is reset first so the refresh starts from an empty list.
            activity.resetList();
            activity.refreshKasts();

        }

}
