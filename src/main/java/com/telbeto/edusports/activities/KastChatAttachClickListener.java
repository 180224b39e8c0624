/*
 * Click handler that toggles the attachment preview only if the activity's permission check for
 * request 103 passes; otherwise nothing changes.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastChatAttachClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatAttachClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.checkPermission(103))
            return;
        activity.togglePreview();
    }
}
