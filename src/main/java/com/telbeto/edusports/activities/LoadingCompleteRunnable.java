package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

/** The form page is ready: its loading bar goes. */
class LoadingCompleteRunnable implements Runnable {
    final ComposeMessageHolder holder;

    LoadingCompleteRunnable(ComposeMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.findViewById(R.id.newk_formprogress).setVisibility(View.GONE);
    }
}
