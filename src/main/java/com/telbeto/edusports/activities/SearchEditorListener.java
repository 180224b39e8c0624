/*
 * Editor-action listener that passes the contact field's keyboard search action to
 * ContactActivity.search with the field as the view.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's search action on the contact search field. */
class SearchEditorListener implements TextView.OnEditorActionListener {
    final ContactActivity activity;

    SearchEditorListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action; any other action returns false so the field's
        // default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.search(v);
            return true;
        }
        return false;
    }
}
