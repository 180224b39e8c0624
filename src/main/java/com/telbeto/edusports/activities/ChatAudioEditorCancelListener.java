/*
 * Cancel button for the chat audio editor: it calls closeEditor(false), whereas a successful
 * upload in ChatAudioEditorCallback closes it with true.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ChatAudioEditorCancelListener implements View.OnClickListener {
    final ChatAudioEditorActivity activity;

    ChatAudioEditorCancelListener(ChatAudioEditorActivity chatAudioEditorActivity) {
        activity = chatAudioEditorActivity;
    }

    @Override
    public void onClick(View v) {
        activity.closeEditor(false);
    }
}
