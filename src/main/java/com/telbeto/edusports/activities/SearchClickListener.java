/*
 * One listener serves both the web store's search button and its text field's keyboard action.
 * Each path calls the activity's search with the view that triggered it.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The web store's search button and the keyboard's search action start a search. */
class SearchClickListener implements View.OnClickListener, TextView.OnEditorActionListener {
    final WebStoreActivity activity;

    SearchClickListener(WebStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.search(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false, so their default handling still runs. Only the search
        // action is consumed.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        activity.search(v);
        return true;
    }
}
