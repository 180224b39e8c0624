/*
 * Sends one chat text message from KastChatActivity as a Runnable. It rejects blank or over-long
 * text, makes sure a local thread exists, builds the network XML and stores the message in
 * ChannelDatabase. It then either hands the XML to sendCommand or keeps it with the stored row. It
 * reads and writes the activity's thread fields (pThreadId, threadId) and ends by reloading the
 * activity's message list. The reply fields describe the quoted message and pass into both the XML
 * and the database row.
 */
package com.telbeto.edusports.activities;

import android.database.Cursor;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import java.net.URLEncoder;

class ChatMessageSender implements Runnable {
    final KastChatActivity kastActivity;
    final String messageText;
    final String replyId;
    final String replyFrom;
    final String replyDid;
    final int replyType;

    ChatMessageSender(KastChatActivity activity, String text, String replyIdValue, String replyFromValue, String replyDidValue, int replyTypeValue) {
        kastActivity = activity;
        this.messageText = text;
        this.replyId = replyIdValue;
        this.replyFrom = replyFromValue;
        this.replyDid = replyDidValue;
        this.replyType = replyTypeValue;
    }


    @Override
    public void run() {
        // Stays empty unless the message is held back for later sending; in that case it is filled
        // with the XML and saved with the row.
        String xmlToSend = "";
        // Text that is empty after trimming is dropped without any feedback. The trimmed text, not
        // the raw text, is what gets stored and sent.
        if (!messageText
                .trim().isEmpty()) {

            // Messages longer than 5000 characters are rejected
            if (messageText
                    .length() > 5000) {
                // ChatMessageTextUpdater receives this sender and runs on the UI thread. The limit
                // message follows, and nothing is stored or sent.
                kastActivity.runOnUiThread(new ChatMessageTextUpdater(this));
                AppCore.AppState.settings.showMessage(
                        kastActivity.getString(R.string.chattextlimit), 0);
            } else {
                // A pThreadId of 0 means there is no local thread yet. The id returned by
                // createThread is stored back on the activity so later sends reuse it, and this
                // has to happen before getThread below reads that row.
                if (kastActivity.pThreadId == 0) {
                    kastActivity.pThreadId = new ChannelDatabase(kastActivity)
                            .createThread(kastActivity.kastId, kastActivity.channelId,
                                    kastActivity.oneToOneDestDid, kastActivity.threadType);
                }

                // The current time in milliseconds, an underscore and the device id, e.g. time
                // 1234 and device D1 give "1234_D1". The same value goes into cmuid, the stored
                // row and the sendCommand call.
                String myCMDUniqueID = "" + System.currentTimeMillis() + "_"
                        + AppCore.AppState.settings.deviceId;
                String curDateTime =
                        AppCore.AppState.settings.getCurrentDateTime();

                Cursor threadCursor = new ChannelDatabase(kastActivity)
                        .getThread(kastActivity.pThreadId);
                threadCursor.moveToFirst();
                // threadId comes from the row's ThreadID column. It must be set before the XML is
                // built, since ctid and sendCommand both use it.
                kastActivity.threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
                kastActivity.setCurrentThreadId(kastActivity.threadId);
                String replyIDs = replyId, replyFroms = "", replyDids = "";
                String message = "";
                // If encoding throws, the values not yet assigned keep their empty defaults;
                // message is encoded first, then the reply sender, then the reply device.
                try {
                    message = URLEncoder.encode(AppCore.AppState
                            .escapeText(messageText.trim()), "UTF-8");

                    replyFroms = URLEncoder.encode(replyFrom, "UTF-8");
                    replyDids = URLEncoder.encode(replyDid, "UTF-8");
                } catch (Exception e) {
                }

                // ThreadCreatorDID is read before the cursor is closed and goes into cmtdid.
                String threadCreatorDID = threadCursor.getString(threadCursor
                        .getColumnIndex("ThreadCreatorDID"));
                threadCursor.close();
                // In the XML, cmfp is empty when no phone number is set and otherwise holds the
                // number prefixed with "+".
                String messageToSendOverNet = "";

                // mtype is 26. The text and the quote are encoded (the receiver decodes cmc, cmrf
                // and cmrt); the other values go in as they are. A text message carries no location.
                messageToSendOverNet = "<lkkast><mtype>" + 26
                        + "</mtype>" + "<ctid>" + kastActivity.threadId
                        + "</ctid>" + "<cmct>0</cmct>"
                        + "<cmst>" + 0 + "</cmst>"
                        + "<cms>" + 0 + "</cms>" + "<cmc>"
                        + message + "</cmc>" + "<cmrf>"
                        + replyFroms + "</cmrf><cmrt>"
                        + replyDids + "</cmrt><cmrtt>"
                        + replyType + "</cmrtt><cmrid>"
                        + replyIDs + "</cmrid>"
                        + "<cmfn>"
                        + AppCore.AppState.settings.getDisplayName()
                        + "</cmfn>"
                        + "<cmfp>" + (AppCore.AppState.settings.phoneNumber == null ? "" : "+"
                        + AppCore.AppState.settings.phoneNumber) + "</cmfp><cmfu>"
                        + AppCore.AppState.settings.userId
                        + "</cmfu><cmdt>" + curDateTime
                        + "</cmdt><cmdid>"
                        + AppCore.AppState.settings.deviceId
                        + "</cmdid><cmtdid>"
                        + threadCreatorDID
                        + "</cmtdid><kastid>" + kastActivity.serverKastId
                        + "</kastid>" + "<channelid>"
                        + kastActivity.channelServerId + "</channelid>"
                        + "<ctt>" + kastActivity.threadType
                        + "</ctt><cmurl></cmurl>"
                        + "<cmuid>" + myCMDUniqueID
                        + "</cmuid><cmlat>"
                        + "" + "</cmlat>"
                        + "<cmlog>"
                        + "" + "</cmlog></lkkast>";

                // The XML is only stored with the message when it is not sent right away
                if (kastActivity.threadType == 5 && kastActivity.pvChatStatus != 2)
                    xmlToSend = messageToSendOverNet;

                // The stored text is escaped by escapeText but not URL-encoded, unlike the XML
                // copy. The reply sender and device are escaped and then trimmed, and the row is
                // written whether or not the message is sent now.
                new ChannelDatabase(kastActivity).insertMessage(
                        kastActivity.pThreadId,
                        AppCore.AppState
                                .escapeText(messageText.trim()),
                        0,
                        0, 0L,
                        myCMDUniqueID,
                        0, "",
                        xmlToSend,
                        AppCore.AppState.escapeText(
                                replyFrom).trim(),

                        AppCore.AppState.escapeText(replyDid)
                                .trim(), replyId,
                        replyType, "", "");



                // These are exactly the cases excluded when xmlToSend is filled. Each message is
                // either sent now without its XML stored, or stored with its XML and not sent
                // here.
                if (kastActivity.threadType != 5 || ((kastActivity.threadType == 5 && kastActivity.pvChatStatus == 2)))
                    AppCore.AppState
                            .settings.sendCommand(messageToSendOverNet,
                            26,
                            myCMDUniqueID, true, kastActivity.threadId);

                // Reloads the message list so the new row appears, then tells the adapter its data
                // changed.
                kastActivity.setupMessageList(true);

                kastActivity.messageAdapter.notifyDataSetChanged();
            }
        }
    }
}
