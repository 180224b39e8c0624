/*
 * Click listener for the chat send button. It reads the typed text, passes it with the activity's
 * current reply fields to sendChatMessage, then resets the input, those fields and the reply
 * panel.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.EditText;

import com.telbeto.edusports.R;

/** Sends the typed text, with the quoted message when the reply panel is open, then clears both. */
class SendClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    SendClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText input = (EditText) activity.findViewById(R.id.chat_msg);
        String text = input.getText().toString();
        // Blank or whitespace-only input is ignored and leaves the field and any open reply
        // untouched. Otherwise the text is sent untrimmed.
        if (text.trim().isEmpty()) return;
        activity.sendChatMessage(text, activity.replyId, activity.replyFrom, activity.replyText, activity.replyType);
        input.setText("");
        // The reply fields are reset to empty strings and type 0, so the next message is not sent
        // as a reply.
        activity.replyId = "";
        activity.replyFrom = "";
        activity.replyText = "";
        activity.replyType = 0;
        // Hiding these six views and setting the border colour to 0 (fully transparent) closes the
        // reply preview.
        int[] panel = {R.id.msgfrm, R.id.msgtxt, R.id.cancelbtn, R.id.mediatxt, R.id.a_rplymedia, R.id.rpl_mediatypeicon};
        for (int id : panel) activity.findViewById(id).setVisibility(View.GONE);
        activity.findViewById(R.id.rp_border).setBackgroundColor(0);
    }
}
