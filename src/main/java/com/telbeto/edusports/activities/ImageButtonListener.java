package com.telbeto.edusports.activities;

import android.view.View;

/** Attachment popup: picks image media, then closes the popup. */
class ImageButtonListener implements View.OnClickListener {
    final KastChatActivity activity;

    ImageButtonListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.imagePicker();
        activity.hidePreview();
    }
}
