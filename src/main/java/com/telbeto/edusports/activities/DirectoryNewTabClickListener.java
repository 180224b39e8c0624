/*
 * Click handler that opens the drawer at the end edge of the activity's drawer layout and selects
 * the second tab, index 1, of its tab layout.
 */
package com.telbeto.edusports.activities;

import android.view.Gravity;
import android.view.View;

class DirectoryNewTabClickListener implements View.OnClickListener {
    final DirectoryNewActivity activity;

    DirectoryNewTabClickListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(Gravity.END);
        activity.tabLayout.getTabAt(1).select();
    }
}
