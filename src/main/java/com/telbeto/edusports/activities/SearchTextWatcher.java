/*
 * Text watcher that reloads the default search results when the search box is cleared.
 */
package com.telbeto.edusports.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.SearchLoader;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start,
                              int before, int count) {
        // Needs searchType 0 and text that is empty after trimming; for example, text of spaces
        // only triggers it, while any other searchType ignores a cleared box.
        if (AppCore.AppState.viewUtils.searchType == 0 && text.toString().trim().length() == 0) {
            SearchLoader utils = new SearchLoader();
            // Each qualifying change starts a new SearchLoader, so repeated edits that leave the
            // text blank load again each time.
            utils.load(0, activity.findViewById(R.id.asc_progressspecial), activity, activity,0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
