/*
 * Completion step for a DeleteMessagesTask. It rebuilds the activity's message list, resets the
 * chat header and refreshes the message adapter. It then shows the deleted toast and closes the
 * task's dialog.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class MessageDeleteRunnable implements Runnable {
    final DeleteMessagesTask holder;

    MessageDeleteRunnable(DeleteMessagesTask messagesTask) {
        holder = messagesTask;
    }

    @Override
    public void run() {
        holder.activity.setupMessageList(true);
        holder.activity.resetChatHeader();
        holder.activity.messageAdapter.notifyDataSetChanged();
        AppCore.AppState.manager.showToast(holder.activity.getString(R.string.msgdeleted), 0);
        holder.dialog.dismiss();
    }
}
