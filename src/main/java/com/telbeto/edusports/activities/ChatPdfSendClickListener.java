/*
 * Sends the editor activity's media on click, but only when its file size check passes.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ChatPdfSendClickListener implements View.OnClickListener {
    final ChatPDFEditorActivity activity;

    ChatPdfSendClickListener(ChatPDFEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A failed size check drops the click without sending anything.
        if (activity.checkFileSize()) {
            activity.sendMedia();
        }
    }
}
