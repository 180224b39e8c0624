/*
 * Runs the owner's search when the keyboard's search action fires, returning true so the editor
 * takes no further default action. Any other action returns false and falls through to normal
 * handling.
 */
package app.channel.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
	ChannelListFragment owner;
	SearchEditorActionListener2(ChannelListFragment owner) {
		this.owner = owner;
	}
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            owner.performSearch(v);
            return true;
        }
        return false;
    }
}
