package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Clears the chat history and restarts the session with a fresh "STARTSESSION" request.
 */
class ChatBotClearListener implements View.OnClickListener {
    final ChatBotActivity owner;

    ChatBotClearListener(ChatBotActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The null checks let a clear run before the cache or container exist. The empty text with
        // STARTSESSION opens a new session.
        if (ChatBotCache.messages != null) ChatBotCache.messages.clear();
        if (owner.messageContainer != null) owner.messageContainer.removeAllViews();
        owner.sendMessage("", "STARTSESSION");
    }
}
