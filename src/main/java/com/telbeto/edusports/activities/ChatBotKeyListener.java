package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.View;

/**
 * Sends the message when the Enter key is pressed in the input field.
 */
class ChatBotKeyListener implements View.OnKeyListener {
    final ChatBotActivity owner;

    ChatBotKeyListener(ChatBotActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only ACTION_DOWN sends, so a press sends once. Returning true also keeps Enter out of
        // the input text.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String msg = owner.inputField.getText().toString();
            // The same text goes as both arguments, as with the send button.
            owner.sendMessage(msg, msg);
            return true;
        }
        return false;
    }
}
