package com.telbeto.edusports.activities;

import android.view.View;

/** Closes the share menu, then shares a screenshot. */
class WsKastScreenClickListener implements View.OnClickListener {
    final WS_KastActivity activity;

    WsKastScreenClickListener(WS_KastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideShareMenu();
        activity.shareScreenshot();
    }
}
