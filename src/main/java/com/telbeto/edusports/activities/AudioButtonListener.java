package com.telbeto.edusports.activities;

import android.view.View;

/** Attachment popup: picks audio media, then closes the popup. */
class AudioButtonListener implements View.OnClickListener {
    final KastChatActivity activity;

    AudioButtonListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.audioPicker();
        activity.hidePreview();
    }
}
