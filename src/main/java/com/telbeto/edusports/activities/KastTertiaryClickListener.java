/*
 * Tertiary button for KastActivity: it hides the keyboard, then calls submitForm, the same steps
 * as KastSecondaryClickListener.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastTertiaryClickListener implements View.OnClickListener {
    final KastActivity activity;

    KastTertiaryClickListener(KastActivity kastActivity) {
        activity = kastActivity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();

        activity.submitForm();
    }
}
