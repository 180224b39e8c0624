/*
 * Posted runnable that shows or hides the newk_send button of the holder's activity, using a flag
 * fixed at construction.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

/** The form page shows or hides the publish button. */
class FlagUpdateRunnable implements Runnable {
    final ComposeMessageHolder holder;
    final Boolean visible;

    FlagUpdateRunnable(ComposeMessageHolder holder, Boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The flag is a Boolean, so a null value throws on unboxing here.
        holder.activity.findViewById(R.id.newk_send).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
