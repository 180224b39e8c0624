/*
 * Handles a camera button tap: opens the camera only when checkPermission(105) returns true, and
 * hides the preview either way.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CameraClickListener implements View.OnClickListener {

    final KastChatActivity activity;

    CameraClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.checkPermission(105)) {
            activity.openCamera();
        }
        activity.hidePreview();
    }
}
