package app.channel.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.telbeto.edusports.core.ChannelDatabase;

import org.json.JSONObject;

import java.util.Arrays;

/** A kast of a directory (contact) channel: a kast row plus its media and summary fields. */
public class DirectoryEntry extends ChannelItem2 {
    public String title, url, mediaPath, description;
    public int urlType, isMediaDownloading;
    /** Names of the summary fields, shared by every entry of one list; may be null. */
    public String[] summaryFields;
    public String[] summaryValues;
    public String sortValue;
    /** The avatar colour of the entry. */
    public int iconColor;

    public DirectoryEntry(String title, long kastServerId, long id, int urlPath, int urlType, String url,
                          String mediaPath, int isMediaDownloading, String description, String[] summaryFields,
                          String[] summaryValues, String sortValue, int isRead, int isMarkedRead, int isBookMarked,
                          int hasNewUpdate, long channelId, String channelName, int kind, int isDeleted,
                          String channelHandle, int isShareable, long channelServerId, int chatType, int chatStatus,
                          int chatUserStatus, int chatUnreadCount, long lastChatThreadId, String chatMobileNumber,
                          int channelType, String receivedOn, int directoryType, int authorType, String updatedOn,
                          String locationLat, String locationLong, int contentType) {
        super(id, receivedOn, isRead, isMarkedRead, isBookMarked, hasNewUpdate, channelId, kastServerId, channelName,
                kind, isDeleted, channelHandle, isShareable, channelServerId, chatType, chatStatus, chatUserStatus,
                chatUnreadCount, title, lastChatThreadId, chatMobileNumber, channelType, directoryType, urlPath,
                authorType, false, updatedOn, locationLat, locationLong, contentType);
        this.title = title;
        this.urlType = urlType;
        this.url = url;
        this.mediaPath = mediaPath;
        this.isMediaDownloading = isMediaDownloading;
        this.description = description;
        this.summaryFields = summaryFields;
        this.summaryValues = summaryValues;
        this.sortValue = sortValue;
    }

    /**
     * The summary values of the entry, in the order of summaryFields, from its kast's summary (a
     * JSON object by field name); callback (may be null) hears when they are read.
     */
    public void loadDetails(Context context, ChannelDatabase database, Handler callback) {
        Cursor c = database.getDatabase().rawQuery("SELECT KastSummary FROM LK_Kast WHERE _id=?", new String[]{String.valueOf(id)});
        String summary = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        if (summaryFields != null) {
            summaryValues = new String[summaryFields.length];
            JSONObject values;
            try {
                values = new JSONObject(summary);
            } catch (Exception e) {
                values = new JSONObject();
            }
            for (int i = 0; i < summaryFields.length; i++) summaryValues[i] = values.optString(summaryFields[i]);
        }
        if (callback != null) callback.sendEmptyMessage(0);
    }

    /** Takes the value the list is sorted by: the summary field key (at column when it is there), else the title; order 1 is descending. */
    public void bindTo(String key, int column, int order) {
        if (summaryFields != null && (column < 0 || column >= summaryFields.length || !summaryFields[column].equals(key))) {
            column = Arrays.asList(summaryFields).indexOf(key);
        }
        sortValue = summaryValues != null && column >= 0 && column < summaryValues.length && summaryValues[column] != null ? summaryValues[column] : title;
        descending = order == 1;
    }

    /** Set by bindTo: the list shows this entry's sort value in descending order. */
    public boolean descending;

    @Override
    public String toString() {
        return title == null ? "" : title;
    }
}
