/*
 * Send button for the chat audio editor; upload runs only when validate returns true, and a failed
 * check does nothing more here.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ChatAudioEditorSendListener implements View.OnClickListener {
    final ChatAudioEditorActivity activity;

    ChatAudioEditorSendListener(ChatAudioEditorActivity chatAudioEditorActivity) {
        activity = chatAudioEditorActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validate()) {
            activity.upload();
        }
    }
}
