/*
 * Confirms clearing a chat: the thread is cleared in ChannelDatabase on the calling thread,
 * KastChatClearRunnable is started on a new thread, and exitChat runs without waiting for it.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

import com.telbeto.edusports.core.ChannelDatabase;

class KastChatDeleteConfirmListener implements DialogInterface.OnClickListener {
    final KastChatActivity activity;

    KastChatDeleteConfirmListener(KastChatActivity kastChatActivity) {
        activity = kastChatActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ChannelDatabase(activity).clearChat(activity.pThreadId);

        new Thread(new KastChatClearRunnable(this)).start();

        activity.exitChat();
    }
}
