/*
 * Handles the positive button of the private-chat acceptance dialog. It sends request message code
 * 2 and releases held messages for the activity's two thread ids through the XMPP client
 * singleton. It then shows the chat footer and hides the acceptance panel.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.XmppClient;

class AcceptChatOkListener implements DialogInterface.OnClickListener {
        final AcceptChatClickListener holder;

        AcceptChatOkListener(AcceptChatClickListener holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            holder.activity.sendPvRequestMessage(2);
            XmppClient.getInstance(holder.activity).sendHeldMessages(holder.activity.pThreadId, holder.activity.threadId);

            // Show the footer
            holder.activity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
            holder.activity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
        }
    }
