/*
 * Handles the response to a chat PDF request made from a ChatPDFEditorActivity. A status_value of
 * -1 shows the server's status_text as a long toast and leaves the editor open; any other value
 * closes the editor with a positive result.
 */
package com.telbeto.edusports.activities;

import android.widget.Toast;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

/**
 * Result handler for the chat PDF request. Only onSuccess acts; the other callbacks do nothing.
 */
class ChatPdfResponseListener implements ApiCallback {
    final ChatPDFEditorActivity editor;

    ChatPdfResponseListener(ChatPDFEditorActivity editor)
    {
        this.editor = editor;
    }


    @Override
    public void onSuccess(String requestTag, JSONObject json, String responseText) {
        // optInt yields 0 when the key is missing or not a number, so a response without
        // status_value counts as success and closes the editor.
        int status = json.optInt("status_value");
        if (status == -1) {
            String statmsg = json.optString("status_text");
            AppCore.AppState.core.showToast(statmsg, Toast.LENGTH_LONG);
        } else {
            editor.finishWithResult(true);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(String requestTag, int i, String s, String filePath) {

    }

    @Override
    public void onProgress(String requestTag, long bytes, long totalBytes) {

    }

    @Override
    public void onCancelled() {

    }
}
