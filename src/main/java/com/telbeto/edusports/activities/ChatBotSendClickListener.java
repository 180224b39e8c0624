package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Sends the chat message when the send button is tapped.
 */
class ChatBotSendClickListener implements View.OnClickListener {
    final ChatBotActivity owner;

    ChatBotSendClickListener(ChatBotActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String msg = owner.inputField.getText().toString();
        // The same text goes as both arguments, as the Enter key does. Empty input is still passed
        // on.
        owner.sendMessage(msg, msg);
    }
}
