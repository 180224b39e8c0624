/*
 * Confirms blocking in a private chat. It sends request message code 3 and hides both the chat
 * footer and the acceptance panel, so neither input nor acceptance is offered afterwards. It then
 * jumps the message list to its end and tells the adapter to redraw.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.View;

import com.telbeto.edusports.R;

class BlockUserConfirmListener implements DialogInterface.OnClickListener {
        final PvBlockListener holder;

        BlockUserConfirmListener(PvBlockListener holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            holder.activity.sendPvRequestMessage(3);

            holder.activity.findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
            holder.activity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
            // Scroll Down
            holder.activity.msglist.setSelection(holder.activity.messageAdapter.getCount());
            // Threads Get Refreshed
            holder.activity.messageAdapter.notifyDataSetChanged();
        }
    }
