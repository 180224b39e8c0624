package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Triggers a search when the IME Search action is performed on the search field.
 */
class SubscriberSearchListener implements TextView.OnEditorActionListener {
    final SubscriberListActivity owner;

    SubscriberSearchListener(SubscriberListActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView searchField, int actionId, KeyEvent event) {
        // Only the Search action is consumed, and the field itself is passed on. Other actions
        // return false so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            owner.search(searchField);
            return true;
        }
        return false;
    }
}
