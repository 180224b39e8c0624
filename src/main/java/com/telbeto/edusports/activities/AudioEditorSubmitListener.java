package com.telbeto.edusports.activities;

import android.view.View;

import org.json.JSONObject;

class AudioEditorSubmitListener implements View.OnClickListener {
    private final AudioEditorActivity audioEditorActivity;

    AudioEditorSubmitListener(AudioEditorActivity audioEditorActivity) {
        this.audioEditorActivity = audioEditorActivity;
    }

    @Override
    public void onClick(View v) {
        // The cast fixes the argument type as JSONObject, so the call binds to that signature of
        // submitAudio.
        audioEditorActivity.submitAudio((JSONObject) null);
    }
}
