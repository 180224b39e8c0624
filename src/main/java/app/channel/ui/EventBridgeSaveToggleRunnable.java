/*
 * Runnable that sets the saveForm view inside the bridge fragment's root view when run. A true
 * flag hides the form and a false flag shows it.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.R;

class EventBridgeSaveToggleRunnable implements Runnable {
    final EventBridge owner;
    final Boolean visible;

    EventBridgeSaveToggleRunnable(EventBridge owner, Boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The Boolean is unboxed here, so a null flag throws NullPointerException.
        if (visible) {
            owner.fragment.rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
        } else {
            owner.fragment.rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
        }
    }
}
