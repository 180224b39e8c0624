/*
 * Dialog button handler that asks the chat activity, reached through the owning options listener,
 * to send its delete message; the button index is ignored.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final MessageOptionsClickListener owner;

    DialogOkListener(MessageOptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.kastChatActivity.sendDeleteMessage();
    }
}
