/*
 * Starts a cabinet search from the keyboard search action by passing the text view to
 * submitSearch.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{

    final CabinetListActivity activity;


    SearchEditorActionListener(CabinetListActivity cabinetlistactivity)
    {
        activity = cabinetlistactivity;
    }

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // 3 is the IME search action
        if(i == 3)
        {
            activity.submitSearch(textview);
            return true;
        } else
        {
            // Returning false for other actions lets the framework handle them normally, while
            // true above marks the search action as consumed.
            return false;
        }
    }
}
