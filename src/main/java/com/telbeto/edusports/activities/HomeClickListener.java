/*
 * Click handler that forwards any click on its view to the home activity's onHomeButtonClicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onHomeButtonClicked();
    }
}
