/*
 * Closes the dialog it is attached to and does nothing else; the stored KastChatActivity is never
 * read by this class.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/**
 * Dismisses the KAST chat confirmation dialog without sending.
 */
class KastChatDismissListener implements DialogInterface.OnClickListener {
    final KastChatActivity owner;

    KastChatDismissListener(KastChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
