/*
 * Keyboard action listener for the invite dialog that starts a submit attempt when the send key is
 * pressed.
 */
package app.intro.form;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final InviteDialog parent;

    EditorActionListener(InviteDialog parent) {
        this.parent = parent;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 4 is EditorInfo.IME_ACTION_SEND; returning true consumes it, while any other action is
        // left to default handling.
        if (actionId == 4) {
            parent.trySubmit();
            return true;
        }
        return false;
    }
}
