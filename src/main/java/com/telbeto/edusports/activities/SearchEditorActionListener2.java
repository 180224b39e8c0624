/*
 * Editor action listener that starts a search when the keyboard's search action fires.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener{
    final SearchActivity activity;

    SearchEditorActionListener2(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Blank text is searched only when the shared searchType is 1 or more; the untrimmed
            // text is what gets passed to search.
            if(!((TextView) activity.findViewById(R.id.asc_searchText)).getText().toString().trim().isEmpty() ||  AppCore.AppState.viewUtils.searchType>=1)
                activity.search(((TextView) activity.findViewById(R.id.asc_searchText)).getText().toString());
        }
        // Returning false leaves the action unconsumed, so the editor's default handling of it
        // still runs.
        return false;
    }
}
