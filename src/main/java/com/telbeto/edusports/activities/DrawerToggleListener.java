/*
 * Opens or closes the category drawer around the given list view on each click, depending on
 * whether that drawer is open now.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telbeto.edusports.R;

class DrawerToggleListener implements View.OnClickListener {
    final DirectoryActivity activity;
    private final ListView listView;

    DrawerToggleListener(DirectoryActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawer = activity.findViewById(R.id.cat_drawer);

        // Locking the drawer closed stops swipe gestures from moving it. The openDrawer and
        // closeDrawer calls below still work under that lock, so this button stays the way to
        // toggle it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (drawer.isDrawerOpen(listView)) {
            drawer.closeDrawer(listView);
        } else {
            drawer.openDrawer(listView);
        }
    }
}
