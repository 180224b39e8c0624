/*
 * Click handler that passes the clicked view to HomeActivity.setDeleteBar and does nothing else.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class HomeDeleteBarListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeDeleteBarListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View view) {
        activity.setDeleteBar(view);
    }
}
