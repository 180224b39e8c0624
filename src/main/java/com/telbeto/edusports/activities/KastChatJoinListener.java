package com.telbeto.edusports.activities;

import android.database.Cursor;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class KastChatJoinListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatJoinListener(KastChatActivity activity) {
        this.activity = activity;
    }

        @Override
    public void onClick(View view) {
            // Joining needs a connection. A tap while offline does nothing.
            if (AppCore.AppState.manager.isConnected()) {
                // A kast id of 0 means there is no local kast row yet. One is created and its
                // thread joined before the join message is built.
                if (activity.kastId == 0l) {
                    activity.kastId = new ChannelDatabase(activity.context).insertKast(activity.channelId, 0l, activity.chatName, activity.chatTitle);
                    Cursor usersCursor = new ChannelDatabase(activity.context).getKastCursor(activity.kastId);
                    usersCursor.moveToFirst();
                    // threadId must be set here because the message body and sendMessage both use
                    // it.
                    activity.threadId = usersCursor.getString(usersCursor.getColumnIndex("ThreadID"));
                    usersCursor.close();
                    activity.joinThread(activity.threadId);
                }
                // deviceID holds the current date-time and fills the cmdt field.
                String deviceID = AppCore.AppState.manager.getCurrentDateTime();
                long serverMsgTimestamp = System.currentTimeMillis();
                // cmuid has the form "<millis>_<deviceId>". It keys both the local chat row and
                // the sent message.
                String cmuid = serverMsgTimestamp + "_" + AppCore.AppState.manager.deviceId;
                new ChannelDatabase(activity.context).insertChatMessage(activity.kastId, activity.getString(R.string.chatjoined), 0, 0, 0L, cmuid, 1, "", "", "", "", "", 0, "", "");
                new ChannelDatabase(activity.context).updateStatus(activity.channelId, 1);

                // Message type 25 here must match the mtype passed to sendMessage.
                String strRef = "<lkkast>" +
                        "<mtype>25</mtype>" +
                        "<deviceid>" + AppCore.AppState.manager.deviceId + "</deviceid>" +
                        "<kastid>" + activity.serverKastId + "</kastid>" +
                        "<ctid>" + activity.threadId + "</ctid>" +
                        "<ct>" + activity.chatTitle + "</ct>" +
                        "<cmdt>" + deviceID + "</cmdt>" +
                        "<status>" + 1 + "</status>" +
                        "<cmuid>" + cmuid + "</cmuid>" +
                        "<cmbc>1</cmbc>" +
                        "</lkkast>";
                AppCore.AppState.manager.sendMessage(strRef, 25, cmuid, true, activity.threadId);
                // The screen switches to member mode only after the message is handed to
                // sendMessage.
                activity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
                activity.setReadOnly(false);
                activity.chatAdapter.notifyDataSetChanged();
                activity.optionsMenu.findItem(R.id.action_exit_group).setVisible(true);
            }

        }

}
