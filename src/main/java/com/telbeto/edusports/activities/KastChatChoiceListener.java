package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/**
 * Tracks the checked state of the multi-choice item in the KAST chat dialog.
 */
class KastChatChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final KastChatActivity owner;

    KastChatChoiceListener(KastChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Only the last toggled state is kept. The item index is ignored, so this suits a
        // single-item list.
        owner.refreshChannels = isChecked;
    }
}
