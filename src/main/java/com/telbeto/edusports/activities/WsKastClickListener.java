/*
 * When the attached view is clicked, hides the kast activity's share menu and then starts sharing
 * its media.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class WsKastClickListener implements View.OnClickListener {
    final WS_KastActivity kastActivity;

    WsKastClickListener(final WS_KastActivity activity) {
        this.kastActivity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.kastActivity.hideShareMenu();
        this.kastActivity.shareMedia();
    }
}
