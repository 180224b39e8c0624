package com.telbeto.edusports.activities;

import android.view.View;

/** Attachment popup: picks a document, then closes the popup. */
class DocButtonListener implements View.OnClickListener {
    final KastChatActivity activity;

    DocButtonListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.documentPicker();
        activity.hidePreview();
    }
}
