/*
 * API callback for ImageEditorActivity. On success and on failure alike it first hides the
 * bg_progress view. A successful response is then handed to the editor, and any other outcome is
 * shown as a short toast.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import org.json.JSONObject;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class ImageEditorCallback implements ApiCallback {
    final ImageEditorActivity editor;

    ImageEditorCallback(ImageEditorActivity editorActivity) {
        editor = editorActivity;
    }

    @Override
    public void onSuccess(String s, JSONObject jsonObject, String s1) {
        editor.findViewById(R.id.bg_progress).setVisibility(View.GONE);
        // Only status_value 1 counts as success. A missing field defaults to 0, so status_text is
        // toasted instead, and that text is empty if it is absent too.
        if (jsonObject.optInt("status_value", 0) == 1)
            editor.handleResponse(jsonObject);
        else AppCore.AppState.manager.showToast(jsonObject.optString("status_text"), 0);
    }

    @Override
    public void onFailure(String s, int i, String s1, String s2) {
        editor.findViewById(R.id.bg_progress).setVisibility(View.GONE);
        // The third argument is the text shown for the failure.
        AppCore.AppState.manager.showToast(s1, 0);
    }

    @Override
    public void onProgress(String s, long l, long l1) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onStart() {

    }
}
