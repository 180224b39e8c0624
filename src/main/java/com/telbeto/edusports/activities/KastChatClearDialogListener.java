/*
 * Whichever dialog button is clicked, sends request message type 3, hides the chat footer, makes
 * the chat read-only and refreshes the message list.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.View;

import com.telbeto.edusports.R;

class KastChatClearDialogListener implements DialogInterface.OnClickListener {
    final KastChatActivity activity;

    KastChatClearDialogListener(KastChatActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.sendPvRequestMessage(3);
            activity.findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
            activity.setReadOnly(true);
            activity.messageAdapter.notifyDataSetChanged();

        }

}
