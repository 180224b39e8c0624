package com.telbeto.edusports.activities;

import android.content.Context;
import android.database.Cursor;
import android.widget.AdapterView;

import com.telbeto.edusports.core.ChannelDatabase;

import app.channel.model.ChannelThreadItem;

/**
 * The chats of a channel ("channelid"): its group threads, then one row per kast that has a chat
 * (with the latest of its threads and their unread messages together); a kast row opens its only
 * thread, or the kast's thread list when it has several.
 */
public class ChatThreadListKast extends ChatThreadList {
    final Context context = this;

    @Override
    AdapterView.OnItemClickListener itemListener() {
        return new ChatThreadClickListener(this);
    }

    @Override
    void registerReceivers() {
        newMessageReceiver = new ChatThreadListReceiver(this);
        statusReceiver = new ChatThreadListUpdateReceiver(this);
        register();
    }

    public void reloadThreads() {
        loadThreadList();
    }

    @Override
    void fill(ChannelDatabase db) {
        super.fill(db);
        Cursor kasts = db.getDatabase().rawQuery("SELECT DISTINCT KastID FROM LK_ChatThread WHERE ChannelID=? AND KastID<>0",
                new String[]{String.valueOf(channelId)});
        while (kasts.moveToNext()) {
            long kast = kasts.getLong(0);
            Cursor kastRow = db.getKastCursor(kast);
            String kastTitle = kastRow.moveToFirst() ? stringColumn(kastRow, "Title") : "";
            kastRow.close();
            Cursor c = db.getKastThreads(kast);
            if (c.moveToFirst()) {
                ChannelThreadItem item = item(db, c, kastTitle);
                while (c.moveToNext()) item.unreadCount += intColumn(c, "UnReadCount");
                threads.add(item);
            }
            c.close();
        }
        kasts.close();
    }
}
