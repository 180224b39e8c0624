/*
 * Hides the form controls while the soft keyboard takes up the screen and restores them once it
 * closes, for ContactFragment after its form has loaded.
 */
package app.channel.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	ContactFragment owner;
	KeyboardVisibilityListener(ContactFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
    	owner.rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = owner.rootView.getRootView().getHeight();
        // The keyboard height is estimated as the root window's height minus the fragment root's
        // height. Example: a 2000px window with a 1200px fragment root gives 800px.
        int keypadHeight = screenHeight - owner.rootView.getHeight();
        // 200dp is the threshold. At density 3 that is 600px, so the 800px example counts as the
        // keyboard being open.
        if (keypadHeight > ViewUtils.dpToPx(AppCore.instance, 200.0F)) {
        	// Visibility changes only on a real transition, and never before formLoaded is set, so
        	// early layouts leave the controls alone.
        	if (owner.formLoaded && owner.rootView.findViewById(R.id.formControls).getVisibility() == View.VISIBLE) {
        		owner.rootView.findViewById(R.id.formControls).setVisibility(View.GONE);
        	}
        } else {
        	if (owner.formLoaded && owner.rootView.findViewById(R.id.formControls).getVisibility() == View.GONE) {
        		owner.rootView.findViewById(R.id.formControls).setVisibility(View.VISIBLE);
        	}
        }
	}
}
