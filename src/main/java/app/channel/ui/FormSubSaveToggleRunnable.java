/*
 * Runnable that sets the saveForm view inside the callback host's root view. A true flag hides the
 * form and a false flag shows it.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.R;

class FormSubSaveToggleRunnable implements Runnable {
    final FormCallback owner;
    final Boolean visible;

    FormSubSaveToggleRunnable(FormCallback owner, Boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The Boolean is unboxed here, so a null flag throws.
        if (visible) {
            owner.host.rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
        } else {
            owner.host.rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
        }
    }
}
