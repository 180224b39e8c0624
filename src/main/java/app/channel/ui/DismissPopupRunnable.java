/*
 * Hides the popup owned by the ScrollChangeListener's fragment, skipping the call when no popup
 * exists or it is already hidden.
 */
package app.channel.ui;

import com.telbeto.edusports.views.OverlayPopup;

class DismissPopupRunnable implements Runnable {
    ScrollChangeListener owner;
    DismissPopupRunnable(ScrollChangeListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        OverlayPopup ppw = owner.owner.popupWindow;
        if (ppw!=null) {
            if (ppw.visible)ppw.hide();
        }
    }
}
