/*
 * Runnable that shows or hides the form's submit button, so the change can be posted to the UI
 * thread.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class FormSubmitVisibilityRunnable implements Runnable {
    final Boolean visible;
    final FormActivityHolder formHolder;

    FormSubmitVisibilityRunnable(FormActivityHolder holder, Boolean visible1) {
        formHolder = holder;
        visible = visible1;
    }

    public void run() {
        // The flag is inverted: true hides the button (GONE) and false shows it. A null Boolean
        // throws NullPointerException when unboxed.
        if(visible)
            formHolder.activity.findViewById(R.id.form_submit).setVisibility(View.GONE);
        else
            formHolder.activity.findViewById(R.id.form_submit).setVisibility(View.VISIBLE);
    }
}
