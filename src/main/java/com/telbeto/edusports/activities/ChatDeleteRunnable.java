/*
 * Deletes a chat thread's media and messages on a worker thread. For each message row it removes
 * the media file and its pv-prefixed copy and drops the outbox entry of messages with delivery
 * status 0. It then deletes all the thread's messages and posts DeleteFinishRunnable to the UI
 * thread, handing it the progress dialog.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.database.Cursor;

import com.telbeto.edusports.core.ChannelDatabase;

import java.io.File;

class ChatDeleteRunnable implements Runnable {
    final KastChatDeleteDialogListener parent;
    final ProgressDialog dialog;

    ChatDeleteRunnable(KastChatDeleteDialogListener kastChatDeleteDialogListener, ProgressDialog progressDialog) {
        parent = kastChatDeleteDialogListener;

        dialog = progressDialog;
    }

    @Override
    public void run() {

        ChannelDatabase channelDatabase1 = new ChannelDatabase(parent.activity);

        Cursor meslist = channelDatabase1.getChatMessages(parent.activity.pThreadId);

        // The count check makes moveToFirst valid before the do-while, which would otherwise read
        // from an empty cursor.
        if (meslist.getCount() > 0) {

            meslist.moveToFirst();

            do {

                try {

                    // Example: thread 42 with MediaPath a.jpg gives files/LK/Chat/42/a.jpg, and
                    // the preview copy below is files/LK/Chat/42/pva.jpg.
                    File file = new File(parent.activity.getFilesDir() + "/LK/Chat/" + parent
                            .activity.pThreadId + "/" + meslist
                            .getString(meslist.getColumnIndex("MediaPath")));

                    if (file.exists()) {
                        file.delete();
                    }

                    // Preview copy of the same media
                    File filept = new File(parent.activity.getFilesDir() + "/LK/Chat/" + parent
                            .activity.pThreadId + "/pv" + meslist
                            .getString(meslist.getColumnIndex("MediaPath")));

                    if (filept.exists()) {
                        filept.delete();
                    }

                    if (meslist.getInt(meslist.getColumnIndex("MessageDelveryStatus")) == 0) {
                        new ChannelDatabase(parent.activity)
                                .deleteOutboxMessage(meslist.getString(meslist.getColumnIndex("MessageUID")));
                    }

                } catch (Exception e) {

                }
                // Because the catch above ends each row's work, a failure on one message still
                // moves on to the next.
                meslist.moveToNext();

            } while (!meslist.isAfterLast());

            meslist.close();

            // Rows are removed only after the loop, so the cursor is read through and closed
            // first.
            new ChannelDatabase(parent.activity).deleteChatMessages(parent.activity.pThreadId);

        } else {
            meslist.close();
        }

        parent.activity.runOnUiThread(new DeleteFinishRunnable(this));
    }
}
