/*
 * Click listener on the chat's message input that calls the activity's hidePreview, so tapping the
 * input closes the attachment preview.
 */
package com.telbeto.edusports.activities;

import android.view.View;

/** Typing closes the attachment popup. */
class MessageInputClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    MessageInputClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hidePreview();
    }
}
