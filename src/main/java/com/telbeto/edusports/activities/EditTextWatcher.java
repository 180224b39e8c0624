/*
 * Keeps the chat input's two action buttons in step with its text, so that after each edit exactly
 * one of send and record is visible.
 */
package com.telbeto.edusports.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.telbeto.edusports.R;

/** While the input is empty the record button stands where the send button goes. */
class EditTextWatcher implements TextWatcher {
    final KastChatActivity activity;

    EditTextWatcher(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes text of only spaces count as empty, so "  " shows record and hides send.
        // GONE, unlike INVISIBLE, also frees the hidden button's layout space.
        boolean empty = s.toString().trim().isEmpty();
        activity.findViewById(R.id.chat_msg_send).setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.record_audio).setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
