package com.telbeto.edusports.activities;

import android.view.View;

/** Attachment popup: picks video media, then closes the popup. */
class VideoButtonListener implements View.OnClickListener {
    final KastChatActivity activity;

    VideoButtonListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.videoPicker();
        activity.hidePreview();
    }
}
