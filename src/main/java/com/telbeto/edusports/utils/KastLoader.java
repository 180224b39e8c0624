/*
 * Reads the kast rows of one channel from ChannelDatabase and maps each row into a KastMessage. A
 * non-empty search picks the filtered query. The cursor is always closed, even if mapping a row
 * fails.
 */
package com.telbeto.edusports.utils;

import android.content.Context;
import android.database.Cursor;

import app.channel.model.KastMessage;

import com.telbeto.edusports.core.ChannelDatabase;

import java.util.ArrayList;

/** Reads the kasts of one channel, newest first, for the inbox lists. */
public class KastLoader {
    private final Context context;

    public KastLoader(Context context) {
        this.context = context;
    }

    /** channelId is the local channel id; a non-empty search keeps kasts whose title or text contains it. */
    public ArrayList<KastMessage> loadKasts(long channelId, String search) {
        ChannelDatabase database = new ChannelDatabase(context);
        // A null or empty search both use the unfiltered query.
        Cursor c = search != null && !search.isEmpty() ? database.queryChannelWithFilter(channelId, search)
                : database.queryChannel(channelId);
        ArrayList<KastMessage> kasts = new ArrayList<>();
        try {
            // The cursor starts before the first row, so moveToNext visits every row, and an empty
            // result leaves the list empty.
            while (c.moveToNext()) {
                KastMessage kast = new KastMessage();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
                // the finally block still closes the cursor.
                kast.kastId = c.getLong(c.getColumnIndexOrThrow("_id"));
                kast.channelRowId = c.getLong(c.getColumnIndexOrThrow("ChannelID"));
                kast.channelId = c.getLong(c.getColumnIndexOrThrow("ChannelServerID"));
                // The column name is spelled exactly as it is stored.
                kast.messageType = c.getInt(c.getColumnIndexOrThrow("KastCategeory"));
                kast.title = c.getString(c.getColumnIndexOrThrow("Title"));
                kast.description = c.getString(c.getColumnIndexOrThrow("Description"));
                kast.url = c.getString(c.getColumnIndexOrThrow("URL"));
                kasts.add(kast);
            }
        } finally {
            c.close();
        }
        return kasts;
    }

    /**
     * Same result as loadKasts, under the name some callers use.
     */
    public ArrayList<KastMessage> load(long channelId, String search) {
        return loadKasts(channelId, search);
    }
}
