/*
 * Runs a directory search with the field's view when the keyboard's search action fires.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DirectoryEditorActionListener2 implements TextView.OnEditorActionListener {
    final DirectoryNewActivity activity;

    DirectoryEditorActionListener2(DirectoryNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the search action as handled. Any other action returns false, so
        // the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.performSearch(v);
            return true;
        }
        return false;
    }
}
