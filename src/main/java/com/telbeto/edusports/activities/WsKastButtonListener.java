/*
 * Click listener that first hides the WS_KastActivity share menu and then calls its shareMedia.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class WsKastButtonListener implements View.OnClickListener {
    final WS_KastActivity activity;

    WsKastButtonListener(WS_KastActivity wS_KastActivity) {
        this.activity = wS_KastActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideShareMenu();
        this.activity.shareMedia();
    }
}
