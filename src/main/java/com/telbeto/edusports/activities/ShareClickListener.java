/*
 * Handles the share button in a chat's selection mode by sharing the selected media, resetting the
 * header and redrawing the list.
 */
package com.telbeto.edusports.activities;

import android.view.View;

/** Shares the selected message's media, then leaves selection mode. */
class ShareClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    ShareClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no selection the tap does nothing.
        if (activity.selectedMessages == null || activity.selectedMessages.length == 0) return;
        activity.shareMedia();
        activity.resetChatHeader();
        activity.messageAdapter.notifyDataSetChanged();
    }
}
