/*
 * Reset button for KastActivity: it hides the keyboard, then calls resetForm, in that order.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastResetClickListener implements View.OnClickListener {
    final KastActivity activity;

    KastResetClickListener(KastActivity kastActivity) {
        activity = kastActivity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        activity.resetForm();
    }
}
