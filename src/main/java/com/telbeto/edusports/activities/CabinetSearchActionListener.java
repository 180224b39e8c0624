/*
 * Routes the keyboard's search action from a text field to the cabinet list view, which runs the
 * search with that field; every other editor action is left unhandled.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CabinetSearchActionListener implements TextView.OnEditorActionListener {
    final CabinetExpandableListView cabinetView;

    CabinetSearchActionListener(CabinetExpandableListView listView) {
        cabinetView = listView;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Returning true only for IME_ACTION_SEARCH marks just that event as consumed; any other
        // action ID returns false.
        if(actionId== EditorInfo.IME_ACTION_SEARCH)
        {
            this.cabinetView.performSearch(view);
        }
        else
            return false;


        return true;
    }
}
