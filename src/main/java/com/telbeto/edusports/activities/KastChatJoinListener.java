/*
 * Joins the current kast chat when the join button is clicked, and does nothing while the manager
 * reports no connection. It makes sure a local thread exists and records a joined message and user
 * status 1 in the channel database. It then sends an lkkast message of type 25 to the server and
 * switches the screen from the join button to the input footer.
 */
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
            if (AppCore.AppState.manager.isConnected()) {
                // A thread row id of 0 means the kast's thread is not stored yet. It is created
                // and made current before the join message is built.
                if (activity.pThreadId == 0l) {
                    // createThread returns the row id. The thread's ThreadID string is then read
                    // back from the stored row and used for the outgoing XML and sendMessage.
                    activity.pThreadId = new ChannelDatabase(activity).createThread(activity.kastId, 0l, activity.oneToOneDestDid, activity.threadType);
                    Cursor usersCursor = new ChannelDatabase(activity).getThread(activity.pThreadId);
                    usersCursor.moveToFirst();
                    activity.threadId = usersCursor.getString(usersCursor.getColumnIndex("ThreadID"));
                    usersCursor.close();
                    activity.setCurrentThreadId(activity.threadId);
                }
                // Despite its name, deviceID holds the manager's current date-time string, which
                // is used as the cmdt value.
                String deviceID = AppCore.AppState.manager.getCurrentDateTime();
                long serverMsgTimestamp = System.currentTimeMillis();
                // The unique id is the millisecond timestamp, an underscore and the device id, so
                // timestamp 5000 with device id d gives 5000_d. The same cmuid is used in the
                // local row, the XML and the sendMessage call.
                String cmuid = serverMsgTimestamp + "_" + AppCore.AppState.manager.deviceId;
                new ChannelDatabase(activity).insertMessage(activity.pThreadId, activity.getString(R.string.chatjoined), 0, 0, 0L, cmuid, 1, "", "", "", "", "", 0, "", "");
                new ChannelDatabase(activity).setKastChatUserStatus(activity.kastId, 1);

                String strRef = "<lkkast>" +
                        "<mtype>25</mtype>" +
                        "<deviceid>" + AppCore.AppState.manager.deviceId + "</deviceid>" +
                        "<kastid>" + activity.serverKastId + "</kastid>" +
                        "<ctid>" + activity.threadId + "</ctid>" +
                        "<ct>" + activity.threadType + "</ct>" +
                        "<cmdt>" + deviceID + "</cmdt>" +
                        "<status>" + 1 + "</status>" +
                        "<cmuid>" + cmuid + "</cmuid>" +
                        "<cmbc>1</cmbc>" +
                        "</lkkast>";
                AppCore.AppState.manager.sendMessage(strRef, 25, cmuid, true, activity.threadId);
                activity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.a_kast_chat_join_btn).setVisibility(View.GONE);
                activity.setReadOnly(false);
                activity.messageAdapter.notifyDataSetChanged();
                // activity.menu must be non-null here for the exit-group item to be shown.
                activity.menu.findItem(R.id.action_exit_group).setVisible(true);
            }

        }

}
