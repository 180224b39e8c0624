/*
 * Deletes every message in the activity's selectedMessages from the channel database, together
 * with its media file and its pv-prefixed preview in the chat folder of its thread, and the linked
 * record when linkType is 1. After the loop it posts MessageDeleteRunnable to the UI thread.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;

import com.telbeto.edusports.core.ChannelDatabase;

import lib.kast.app.model.ChatMessage;

import java.io.File;

class DeleteMessagesTask implements Runnable {
    final KastChatActivity activity;
    final ProgressDialog dialog;

    DeleteMessagesTask(KastChatActivity kast, ProgressDialog progressDialog) {
        this.activity = kast;
        this.dialog = progressDialog;
    }

    @Override
    public void run() {
        for (ChatMessage message : this.activity.selectedMessages) {
            new ChannelDatabase(this.activity).deleteMessage(message.id);
            // File errors are caught and ignored, so a bad path for one message does not stop the
            // deletion of the others.
            try {
                File file = new File(this.activity.getFilesDir() + "/LK/Chat/" + message.pThreadId + "/" + message.mediaPath);
                if (file.exists()) {
                    file.delete();
                }
                File thumbFile = new File(this.activity.getFilesDir() + "/LK/Chat/" + message.pThreadId + "/pv" + message.mediaPath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
            } catch (Exception e) {
            }

            if (message.linkType == 1) {
                new ChannelDatabase(this.activity).deleteLink(message.linkId);
            }
        }

        this.activity.runOnUiThread(new MessageDeleteRunnable(this));
    }
}
