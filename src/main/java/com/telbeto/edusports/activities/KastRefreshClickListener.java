/*
 * Hides the activity's share menu and then starts sharing text when the bound view is clicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastRefreshClickListener implements View.OnClickListener
{
    final WS_KastActivity activity;

    KastRefreshClickListener(WS_KastActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.hideShareMenu();
        activity.shareText();
    }
}
