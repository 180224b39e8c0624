/*
 * Toggles the cabinet search panel. It always sets isSearching, resets parentId to 0, and restores
 * the item button text and toolbar title. It then closes search if search_view is visible, or
 * otherwise clears the query and loads parentId 0.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbeto.edusports.R;

class SearchToggleListener implements View.OnClickListener
{

    final CabinetListActivity activity;


    SearchToggleListener(CabinetListActivity cabinetlistactivity)
    {
        activity = cabinetlistactivity;
    }

    public void onClick(View view)
    {
        activity.isSearching = true;
        activity.parentId = 0L;
        // The clicked view is replaced here by search_view, whose visibility picks the branch.
        view = activity.findViewById(R.id.search_view);
        ((Button)activity.findViewById(R.id.item_view)).setText(R.string.item_view_cab);
        ((TextView)activity.findViewById(R.id.a_h_toolbar_title)).setText(activity.toolbarTitle);
        if(view.getVisibility() == View.VISIBLE)
        {
            activity.exitSearch();
        } else
        {
            activity.searchQuery = "";
            activity.loadItems(activity.parentId);
        }
    }
}
