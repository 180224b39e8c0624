/*
 * Opens the profile screen from the settings list. The intent carries the Settings origin and is
 * started with request code 101, so the settings activity can tell this result apart.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class OpenProfileClickListener implements View.OnClickListener
{

    final SettingListActivity activity;

    OpenProfileClickListener(SettingListActivity activity)
    {
        this.activity = activity;
        
    }

    @Override
    public void onClick(View view)
    {
        Intent i = new Intent(activity.activity, ProfileActivity.class);
        i.putExtra("FROM", ProfileActivity.Origin.Settings.toString());
        activity.startActivityForResult(i, 101);
    }

}
