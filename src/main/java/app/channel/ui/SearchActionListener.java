/*
 * Runs the inbox fragment's search when the keyboard's search action fires and returns true to
 * mark the event handled. Other actions return false, so default handling continues.
 */
package app.channel.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchActionListener implements TextView.OnEditorActionListener {
    final KastInboxFragment fragment;

    SearchActionListener(KastInboxFragment fragment) { this.fragment = fragment; }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if(id == EditorInfo.IME_ACTION_SEARCH){
            fragment.performSearch(textView);
            return true;
        }
        return false;
    }
}
