/*
 * Scroll observer for a ContactFragment: on each scroll while the fragment's popupWindow is
 * non-null, it posts a DismissPopupRunnable to a new Handler.
 */
package app.channel.ui;

import android.os.Handler;
import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    final ContactFragment owner;

    ScrollChangeListener(ContactFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {

        if (owner.popupWindow != null) {

            new Handler().post(new DismissPopupRunnable(this));
        }
    }
}
