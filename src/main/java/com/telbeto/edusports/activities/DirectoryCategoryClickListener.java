/*
 * Reacts to a tap in the directory's category drawer by marking the row selected in the sort
 * adapter, closing the drawer, and for real category rows loading that category's sort field,
 * rebinding the list view and fetching the category from the local database into the activity's
 * result handler. Row 0 only closes the drawer, and row n maps to categoryItems entry n-1. The
 * nearby category also needs a network connection and a known location; without a location it
 * requests one and parks the category id instead of loading.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import adapter.SortAdapter;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

class DirectoryCategoryClickListener implements AdapterView.OnItemClickListener {
    final DirectoryActivity activity;
    final SortAdapter callback;

    DirectoryCategoryClickListener(DirectoryActivity activity, SortAdapter callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter is optional; when it is null, only the drawer and list logic runs.
        if (callback != null) {
            callback.setSelected(position, view);
        }
        DrawerLayout drawerLayout = activity.findViewById(R.id.cat_drawer);

        // the first row only closes the drawer
        if (position == 0) {
            drawerLayout.closeDrawers();
            return;
        }
        // Rows are shifted by one because row 0 has no entry in categoryItems; for example,
        // position 3 reads categoryItems.get(2).
        String cat = activity.categoryItems.get(position - 1).sortFieldName;
        if (cat != null) {
            switch (cat) {
                case "GetNearby":
                    activity.findViewById(R.id.sort_type).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.sort_type)).setText(activity.getString(R.string.nearby));
                    NetworkChecker checker = new NetworkChecker(activity);
                    // When offline, the sort label is still shown, but the drawer stays open and
                    // nothing loads.
                    if (!checker.isOffline()) {
                        drawerLayout.closeDrawers();
                        // without a known location, ask for it and remember the category
                        if (AppCore.AppState.location == null) {
                            activity.requestLocation();
                            // Stores the adapter row id, not the position, in pendingCategoryId.
                            activity.pendingCategoryId = id;
                        } else {
                            activity.directoryLoader.load(cat);
                            activity.listHelper.setListView(activity.listView);
                            new ChannelDatabase(AppCore.AppState).fetchCategory(activity.resultHandler, id);
                        }
                    }
                    break;
                case "LastUpdated":
                    activity.findViewById(R.id.sort_type).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.sort_type)).setText(activity.getString(R.string.last_update));
                    activity.directoryLoader.load(cat);
                    drawerLayout.closeDrawers();
                    activity.listHelper.setListView(activity.listView);
                    new ChannelDatabase(AppCore.AppState).fetchCategory(activity.resultHandler, id);
                    break;
                default:
                    activity.findViewById(R.id.sort_type).setVisibility(View.GONE);
                    activity.directoryLoader.load(cat);
                    drawerLayout.closeDrawers();
                    activity.listHelper.setListView(activity.listView);
                    new ChannelDatabase(AppCore.AppState).fetchCategory(activity.resultHandler, id);
                    break;
            }
        } else {
            // With no sort field name, the loader is still called with null, but no database fetch
            // is made.
            activity.directoryLoader.load(cat);
            drawerLayout.closeDrawers();
            activity.listHelper.setListView(activity.listView);
        }

    }
}
