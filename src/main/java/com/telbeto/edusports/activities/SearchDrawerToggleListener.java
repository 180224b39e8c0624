package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telbeto.edusports.R;

/**
 * Click handler for the given list view inside the cat_drawer layout; the branch depends on
 * drawerLayout.isDrawerOpen for that view.
 */
class SearchDrawerToggleListener implements View.OnClickListener {
    final SearchActivity activity;
    final ListView drawer;

    SearchDrawerToggleListener(SearchActivity activity, ListView drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        // The cast requires cat_drawer to be a DrawerLayout; any other view type throws
        // ClassCastException.
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.cat_drawer);
        if (drawerLayout.isDrawerOpen(drawer))
            drawerLayout.closeDrawers();
        else
            drawerLayout.openDrawer(drawer);
    }
}
