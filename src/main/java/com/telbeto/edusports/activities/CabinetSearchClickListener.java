/*
 * Forwards a tap to the cabinet list's submitSearch with the tapped view, the same entry point
 * SearchEditorActionListener uses for the keyboard search action.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CabinetSearchClickListener implements View.OnClickListener
{

    final CabinetListActivity activity;


    CabinetSearchClickListener(CabinetListActivity cabinetlistactivity)
    {
        activity = cabinetlistactivity;
    }

    public void onClick(View view)
    {
        activity.submitSearch(view);
    }
}
