/*
 * Base of the chat media editors: onCreate copies the launching intent into fields, and a
 * subclass's send button calls checkFileSize and then send. send either posts a kast comment,
 * which runs asynchronously and is closed by its callback, or calls sendToChat, which runs to the
 * end on the spot and closes on success. sendToChat creates the thread if needed, inserts the
 * message row, copies the file under the thread's folder, records the stored name and size, and
 * hands the row to ChatMessageSender. open() is the single reader behind measuring, copying and
 * comment uploads, so every path treats content addresses and plain paths alike.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatMessageSender;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;
import lib.kast.app.model.ChatMessage;

/**
 * What the four chat media editors share. A file picked in a chat ("selectedmedia", a path or a
 * content address) is shown, then on send stored as a message of the thread, copied under
 * files/LK/Chat/<thread row id>/<message id>.<ext> and uploaded and sent; the editor returns the
 * thread's row id ("pthreadid"), which it creates for a first message. With "kastcomment" the file
 * is posted as a comment on the kast instead.
 */
abstract class ChatMediaEditorActivity extends BaseActivity {
    /**
     * Filled once in onCreate. text() keeps every string field non-null, so later startsWith,
     * isEmpty, split and concatenation need no null checks.
     */
    String selectedMedia, threadId, oneToOneDestDid, replyFrom, replyText, replyId, latitude, longitude;
    /**
     * pThreadId stays 0 until sendToChat creates a thread, and its final value is what close
     * returns to the caller.
     */
    long kastId, channelId, serverKastId, serverChannelId, pThreadId;
    int threadType, replyType;
    boolean kastComment, fromLocation;

    /** The message's content type: 1 image, 2 video, 3 audio, 4 PDF (5 a location image). */
    abstract int contentType();

    /** The largest file sent, in bytes. */
    long maxSize() {
        // 10485760 is 10 × 1048576, i.e. 10 MB. Subclasses may override it, and checkFileSize
        // divides it by 1048576 for the toast.
        return 10485760L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_media_editor);
        Intent in = getIntent();
        selectedMedia = text(in.getStringExtra("selectedmedia"));
        kastId = in.getLongExtra("kastid", 0);
        threadId = text(in.getStringExtra("threadid"));
        threadType = in.getIntExtra("threadtype", 0);
        serverChannelId = in.getLongExtra("serverchannelid", 0);
        pThreadId = in.getLongExtra("pthreadid", 0);
        serverKastId = in.getLongExtra("serverkastid", 0);
        // The local channel id is read under "channelID" with capital letters, unlike the other
        // keys, and the server channel id uses its own key.
        channelId = in.getLongExtra("channelID", 0);
        oneToOneDestDid = text(in.getStringExtra("onetoonedestdid"));
        replyFrom = text(in.getStringExtra("messagereplyfrom"));
        replyText = text(in.getStringExtra("messagereplytext"));
        replyId = text(in.getStringExtra("messagereplyid"));
        replyType = in.getIntExtra("messagereplytype", 0);
        kastComment = in.getBooleanExtra("kastcomment", false);
        fromLocation = in.getBooleanExtra("fromLocation", false);
        latitude = text(in.getStringExtra("latitude"));
        longitude = text(in.getStringExtra("longitude"));
        ((TextView) findViewById(R.id.chat_editor_info)).setText(fileName());
    }

    static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Decodes first, then takes the last non-empty "/" segment: "/sdcard/DCIM/a.jpg" gives
     * "a.jpg", and an empty selection gives "". An encoded %2F also counts as a separator because
     * decoding happens before the split.
     */
    String fileName() {
        String[] parts = Uri.decode(selectedMedia).split("/");
        return parts[parts.length - 1];
    }

    /**
     * A content: or file: address goes through the content resolver and anything else is opened as
     * a plain path. Callers must close the stream; fileSize does it explicitly and the copy loops
     * use try-with-resources.
     */
    InputStream open() throws Exception {
        if (selectedMedia.startsWith("content:") || selectedMedia.startsWith("file:")) {
            return getContentResolver().openInputStream(Uri.parse(selectedMedia));
        }
        return new java.io.FileInputStream(selectedMedia);
    }

    /** The size of the picked file, -1 when it cannot be read. */
    long fileSize() {
        try {
            InputStream in = open();
            long size = 0;
            byte[] buf = new byte[8192];
            // The size is found by reading the stream to its end, so a file is read in full once
            // just to be measured.
            for (int n; (n = in.read(buf)) > 0; ) size += n;
            in.close();
            return size;
        } catch (Exception e) {
            // Any failure to open or read, such as a missing path, gives -1, which checkFileSize
            // treats like an empty file.
            return -1;
        }
    }

    /** A file that can be read and is not over the size limit; else a toast says why. */
    public boolean checkFileSize() {
        // An empty selection skips the read. Size 0 (an empty file) and -1 (unreadable) both lead
        // to the same sending-error toast.
        long size = selectedMedia.isEmpty() ? -1 : fileSize();
        if (size <= 0) {
            AppCore.AppState.networkChecker.showToast(getString(R.string.error_media_sending), 1);
            return false;
        }
        if (size > maxSize()) {
            // Example: the 10485760 limit gives 10485760 / 1048576 = 10, so the toast ends in
            // "10Mb". Integer division rounds a non-whole limit down.
            AppCore.AppState.networkChecker.showToast(getString(R.string.toast_maxsize) + " " + maxSize() / 1048576 + "Mb", 1);
            return false;
        }
        return true;
    }

    public boolean validate() {
        return checkFileSize();
    }

    /** Sends to the chat, or posts the kast comment; the callback closes the editor on success. */
    void send(ApiCallback commentCallback) {
        // The spinner shows and send is disabled so a second tap cannot start a second send. They
        // are restored on the chat failure branch below, in postComment's catch, or by the comment
        // callback.
        findViewById(R.id.chat_editor_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.chat_editor_send).setEnabled(false);
        if (kastComment) {
            // The comment path is asynchronous and the editor stays open until its callback closes
            // it, while the chat path finishes right here.
            postComment(commentCallback);
        } else if (sendToChat()) {
            close(true);
        } else {
            findViewById(R.id.chat_editor_progress).setVisibility(View.GONE);
            findViewById(R.id.chat_editor_send).setEnabled(true);
        }
    }

    /** False when the file could not be copied into the chat's folder: a toast says so and the message row goes. */
    boolean sendToChat() {
        ChannelDatabase db = new ChannelDatabase(this);
        // A first message has no thread yet. Storing createThread's row id in pThreadId makes the
        // message row, the folder path and close's result all use it.
        if (pThreadId == 0) {
            pThreadId = db.createThread(kastId, channelId, oneToOneDestDid, threadType);
        }
        // A shared location is stored as type 5 whatever the subclass reports.
        int type = fromLocation ? 5 : contentType();
        // The UID joins the current milliseconds and the device id; for example, time 1000 and
        // device "d1" give "1000_d1".
        String uid = System.currentTimeMillis() + "_" + AppCore.AppState.networkChecker.deviceId;
        // The row is inserted before the copy because its id names the stored file. It starts with
        // an empty media path that updateMessageMedia fills after the copy succeeds.
        long messageId = db.insertMessage(pThreadId, "", type, 2, 0, uid, 0, "", "", replyFrom, replyText, replyId,
                replyType, latitude, longitude);
        // The stored name keeps the picked file's last extension: "clip.final.mov" with message id
        // 42 becomes "42.mov". A name with no dot falls back to extension() for the content type.
        String[] name = fileName().split("\\.");
        String stored = messageId + "." + (name.length > 1 ? name[name.length - 1] : extension());
        File folder = new File(getFilesDir(), "LK/Chat/" + pThreadId);
        File target = new File(folder, stored);
        try {
            // If mkdirs returns false and the folder still does not exist, this counts as failure
            // and takes the same rollback as a failed copy.
            if (!folder.isDirectory() && !folder.mkdirs()) throw new java.io.IOException("cannot make " + folder);
            try (InputStream in = open(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // Deleting the row again means a failed copy leaves no message without a file in the
            // thread.
            db.deleteMessage(messageId);
            AppCore.AppState.networkChecker.showToast(getString(R.string.error_media_sending), 1);
            return false;
        }
        // The media path recorded is only the file name, since the folder follows from the thread
        // id. The size is the copied file's length.
        db.updateMessageMedia(stored, target.length(), messageId);
        Cursor c = db.getMessage(messageId);
        // The row is read back so the sender gets the message with all its stored columns. If no
        // row is found nothing is sent, yet true is still returned.
        if (c.moveToFirst()) new ChatMessageSender(this).sendMedia(message(c), null);
        c.close();
        return true;
    }

    /**
     * Fallback extension by content type; 1 and any value other than 2, 3 or 4 give jpeg.
     */
    String extension() {
        switch (contentType()) {
            case 2: return "mp4";
            case 3: return "mp3";
            case 4: return "pdf";
            default: return "jpeg";
        }
    }

    /**
     * Maps one message row by column name into ChatMessage's positional constructor, so the
     * argument order must match that constructor exactly. Every named column must exist in the
     * cursor, and text columns are passed through without replacing null.
     */
    static ChatMessage message(Cursor c) {
        return new ChatMessage(intColumn(c, "_id"), c.getLong(c.getColumnIndex("PThreadID")), intColumn(c, "MessageContentType"),
                stringColumn(c, "MessageContent"), stringColumn(c, "MessageReplyFrom"), stringColumn(c, "MessageReplyText"), stringColumn(c, "MessageReplyId"),
                intColumn(c, "MessageTextType"), intColumn(c, "ReplyMediaDownloadStatus"), stringColumn(c, "MsgFromName"), stringColumn(c, "MsgFromNo"),
                stringColumn(c, "MsgFromPhoto"), stringColumn(c, "CreatedDate"), stringColumn(c, "ReceivedDate"), stringColumn(c, "MediaPath"), intColumn(c, "FromUserType"),
                intColumn(c, "IsRead"), stringColumn(c, "MessageUID"), intColumn(c, "MessageDelveryStatus"), intColumn(c, "IsMyMsg"), intColumn(c, "SysMsgType"),
                intColumn(c, "MediaDLStatus"), intColumn(c, "IsPreviewMedia"), intColumn(c, "MediaSize"), intColumn(c, "MediaStreamingType"),
                intColumn(c, "ThreadType"), intColumn(c, "MediaUploadStatus"), stringColumn(c, "MediaURL"), c.getLong(c.getColumnIndex("MediaDuration")),
                stringColumn(c, "MsgFromDID"), intColumn(c, "ChatDeleteType"), stringColumn(c, "ChatDeleteBy"), stringColumn(c, "ShareLocationLatitude"),
                stringColumn(c, "ShareLocationLongitude"));
    }

    private static int intColumn(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }

    private static String stringColumn(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /** The file as a comment on the kast (commenttype: the content type), through the app's API. */
    void postComment(ApiCallback callback) {
        // A plain path to an existing file is uploaded as is. A content address or missing path is
        // first copied to a cache file named by the current milliseconds plus the content type's
        // extension.
        File file = new File(selectedMedia);
        try {
            if (!file.isFile()) {
                file = new File(getCacheDir(), System.currentTimeMillis() + "." + extension());
                try (InputStream in = open(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            JSONObject comment = new JSONObject()
                    .put("commenttype", contentType())
                    .put("kastid", kastId)
                    .put("commentedbytype", 1)
                    .put("commentedby", AppCore.AppState.manager.currentUserId)
                    .put("parentid", 0)
                    .put("commentcontent", "");
            JSONObject request = new JSONObject().put("_mob_command", "CommentsInsertKastComments").put("MobParam", comment);
            // The upload task carries the JSON request together with the file and reports to the
            // callback, which decides whether the editor closes.
            new MediaUploadTask(this, true, request.toString(), file, callback).start();
        } catch (Exception e) {
            // A failed copy or request build restores the spinner and the send button so the user
            // can retry.
            AppCore.AppState.networkChecker.showToast(getString(R.string.error_media_sending), 1);
            findViewById(R.id.chat_editor_progress).setVisibility(View.GONE);
            findViewById(R.id.chat_editor_send).setEnabled(true);
        }
    }

    /** Sent (the thread's row id goes back to the chat) or given up. */
    void close(boolean sent) {
        if (sent) {
            // RESULT_OK carries "pthreadid", which after a first message is the row id that
            // sendToChat created.
            setResult(RESULT_OK, new Intent().putExtra("pthreadid", pThreadId));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The reply of the comment API when no editor-specific callback is named. */
    class CommentCallback implements ApiCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(String tag, long done, long total) {
        }

        @Override
        public void onSuccess(String tag, JSONObject reply, String body) {
            // Status -1 is a refusal: its status_text is shown and the editor stays open for a
            // retry. Any other value counts as success, including a missing status, for which
            // optInt gives 0.
            if (reply.optInt("status_value") == -1) {
                AppCore.AppState.networkChecker.showToast(reply.optString("status_text"), 1);
                findViewById(R.id.chat_editor_progress).setVisibility(View.GONE);
                findViewById(R.id.chat_editor_send).setEnabled(true);
            } else {
                close(true);
            }
        }

        @Override
        public void onFailure(String tag, int httpStatus, String error, String body) {
            // A failed request keeps the editor open with send enabled again.
            AppCore.AppState.networkChecker.showToast(getString(R.string.error_media_sending), 1);
            findViewById(R.id.chat_editor_progress).setVisibility(View.GONE);
            findViewById(R.id.chat_editor_send).setEnabled(true);
        }

        @Override
        public void onCancelled() {
        }
    }
}
