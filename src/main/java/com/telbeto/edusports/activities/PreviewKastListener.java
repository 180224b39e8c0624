/*
 * Expiry listener for PreviewKastActivity that calls handlePreviewExpired only when the expired
 * timer's id equals the activity's current previewTimerId.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.utils.ExpiryTimer;

class PreviewKastListener implements ExpiryTimer.ExpiryListener {
    final PreviewKastActivity preview;

    PreviewKastListener(PreviewKastActivity kprev) {
        preview = kprev;
    }

    @Override
    public void onExpired(long l) {
        if(preview.previewTimerId == l)
            preview.handlePreviewExpired();
    }
}
