/*
 * On the dialog button it is attached to, calls KastChatActivity.refreshChannelRecords(); no
 * dismiss is called here.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

/**
 * Confirms and sends the KAST chat message.
 */
class KastChatOkListener implements DialogInterface.OnClickListener {
    final KastChatActivity owner;

    KastChatOkListener(KastChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.refreshChannelRecords();
    }
}
