/*
 * Runnable that copies the holder's messageText into the chat_msg EditText of the holder's
 * kastActivity.
 */
package com.telbeto.edusports.activities;

import android.widget.EditText;

import com.telbeto.edusports.R;

class ChatMessageTextUpdater implements Runnable {
    final ChatMessageSender holder;

    ChatMessageTextUpdater(ChatMessageSender chatMessageSender) {
        this.holder = chatMessageSender;
    }

    /**
     * This touches a view, so it has to run on the UI thread.
     */
    @Override
    public void run() {
        ((EditText) this.holder.kastActivity.findViewById(R.id.chat_msg)).setText(this.holder.messageText);
    }
}
