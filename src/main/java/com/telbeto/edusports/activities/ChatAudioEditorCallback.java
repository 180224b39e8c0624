/*
 * Handles the server reply to an audio upload from the chat audio editor: onSuccess either shows
 * the server's status_text or closes the editor with true, and the failure, progress, cancel and
 * start callbacks do nothing.
 */
package com.telbeto.edusports.activities;

import android.widget.Toast;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

class ChatAudioEditorCallback implements ApiCallback {
    final ChatAudioEditorActivity activity;

    ChatAudioEditorCallback(ChatAudioEditorActivity chatAudioEditorActivity) {
        activity = chatAudioEditorActivity;
    }

    @Override
    public void onSuccess(String tag, JSONObject response, String source) {
        // optInt returns 0 for a missing key, so a reply without status_value counts as success
        // and closes the editor.
        if (response.optInt("status_value") == -1) {
            AppCore.appState.toaster.showToast(response.optString("status_text"), Toast.LENGTH_LONG);
        } else {
            activity.closeEditor(true);
        }
    }

    @Override
    public void onFailure(String tag, int cur_val, String status, String response) {

    }

    @Override
    public void onProgress(String tag, long total_bytes_uploaded, long total_file_length) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onStart() {

    }
}
