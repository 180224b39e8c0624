/*
 * Toggles the intro form's submit button when run. A true flag hides the button with GONE and
 * false makes it visible, which is the inverse of what the field name reads as.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class SubmitButtonVisibilityRunnable implements Runnable {
    final IntroFormCallbacks owner;
    final Boolean visible;
    SubmitButtonVisibilityRunnable(IntroFormCallbacks owner, Boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The Boolean is unboxed here, so it must not be null.
        if (visible) {
            owner.introFormActivity.findViewById(R.id.submit_btn).setVisibility(View.GONE);
        } else {
            owner.introFormActivity.findViewById(R.id.submit_btn).setVisibility(View.VISIBLE);
        }
    }
}
