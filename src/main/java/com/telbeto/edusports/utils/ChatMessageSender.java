/*
 * Turns picked images into scaled JPEG copies, shows stored images with the image loader, and
 * uploads chat media. On the upload path, upload reads the message's thread row for its ids and
 * builds a TransferItem from the local file and its S3 address. It then starts an S3FileTransfer
 * whose callback does three things: it records start and finish on the message row through Started
 * and Finished, sends the mtype 26 lkkast over the messaging server after a successful upload, and
 * relays each event to an optional caller callback. compress is also reachable under three other
 * names.
 */
package com.telbeto.edusports.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.ImageLoader;
import app.s3.TransferCallback;
import app.s3.TransferItem;
import app.s3.transfer.BaseTransferHandler;
import app.s3.transfer.S3FileTransfer;
import app.s3.transfer.TransferEventHandler;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.views.AudioPlayer2;

import lib.kast.app.model.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Media helper of the chat and kast screens: prepares picked images, shows stored images and
 * sends a chat message's media file (S3 upload, then the chat message over the messaging server).
 * Local files live under files/LK/.
 */
public class ChatMessageSender {
    /**
     * Supplies the files directory, the content resolver, the database and the image loader.
     */
    private final Context context;

    public ChatMessageSender(Context context) {
        this.context = context;
    }

    /**
     * A JPEG copy of the image in files/LK/imageprocesser, scaled down by powers of two to at most
     * 1280 px (shrink, for sending) or 2048 px (for editing); the source itself when it cannot be read.
     */
    public Uri compress(Uri source, boolean shrink) {
        try {
            // The first pass reads only the width and height. With inJustDecodeBounds set,
            // decoding returns no bitmap.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(source, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: a 5000 px wide image with shrink tries sample sizes 1, 2 and 4, and stops
            // at 4 because 5000/4 = 1250 is not above 1280. The image is then decoded at about
            // 1250 px wide.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > (shrink ? 1280 : 2048)) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(source, options);
            File dir = new File(context.getFilesDir(), "LK/imageprocesser");
            // When no bitmap could be decoded or the folder cannot be made, the source is returned
            // unchanged.
            if (bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) return source;
            // Each copy gets a new name from the current time in milliseconds.
            File copy = new File(dir, System.currentTimeMillis() + ".jpeg");
            OutputStream out = new FileOutputStream(copy);
            try {
                // Quality is 70 for sending and 95 for editing. The stream is closed and the
                // bitmap freed even when writing throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, shrink ? 70 : 95, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return Uri.fromFile(copy);
        } catch (IOException | RuntimeException e) {
            // Any read, write or runtime failure returns the source Uri, so callers get the
            // original back instead of an exception.
            return source;
        }
    }

    /**
     * Same as compress.
     */
    public Uri compressImage(Uri source, boolean shrink) {
        return compress(source, shrink);
    }

    /**
     * Same as compress.
     */
    public Uri getImageUri(Uri source, boolean shrink) {
        return compress(source, shrink);
    }

    /**
     * Same as compress.
     */
    public Uri prepareMedia(Uri source, boolean shrink) {
        return compress(source, shrink);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // Goes through the content resolver, so content and file Uris both open. When no stream is
        // given, the result is null, which compress treats as unreadable.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Shows files/LK/folder/fileName when it is stored; false when it is not. */
    public boolean loadImage(ImageView view, String folder, String fileName, RequestListener<File, GlideDrawable> listener) {
        File file = new File(context.getFilesDir(), "LK/" + folder + "/" + fileName);
        // A missing file, or a path that is a directory, is reported as false and nothing is
        // loaded into the view.
        if (!file.isFile()) return false;
        ImageLoader.with(context).manager().load(file).listener(listener).into(view);
        return true;
    }

    public void loadImage(ImageView view, String path, RequestListener<File, GlideDrawable> listener) {
        // Loads any given path as it stands, without first checking that the file exists.
        ImageLoader.with(context).manager().load(new File(path)).listener(listener).into(view);
    }

    /** Shows files/LK/folder/fileName, read afresh (the file may have been replaced under the same name). */
    public void loadLocalImage(ImageView view, String folder, String fileName) {
        ImageLoader.with(context).manager().load(new File(context.getFilesDir(), "LK/" + folder + "/" + fileName))
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
    }

    /** Fills the title and subtitle of a kast page's header. */
    public void bindHeader(Activity activity, View root, int avatarMode, int position, String title, long channelId,
                           long kastId, String subtitle, int colorMode, int sizeMode, long lastId, Bundle playerState,
                           boolean showSubtitle) {
        ((TextView) root.findViewById(R.id.f_mk_MsgTitle)).setText(title);
        TextView text = root.findViewById(R.id.f_mk_Msgtext);
        text.setText(subtitle);
        // The subtitle line is GONE, taking no space, when showSubtitle is false or the subtitle
        // is null or empty.
        text.setVisibility(showSubtitle && subtitle != null && !subtitle.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uploads the media file of a stored chat message (files/LK/Chat/thread row/MediaPath) to the
     * app's S3 bucket, keeping the row's transfer state, then sends the message (mtype 26) with the
     * file's address.
     */
    public void sendMedia(final ChatMessage message, AudioPlayer2 player) {
        // Same as upload without a caller callback. The returned transfer is dropped.
        upload(message, null);
    }

    /** What sendMedia does, a file row's progress (when given) hearing the transfer too; null without a thread. */
    public S3FileTransfer upload(final ChatMessage message, final TransferCallback progress) {
        // Kept for the transfer callbacks, which write state to the message row later.
        final ChannelDatabase database = new ChannelDatabase(context);
        Cursor thread = database.getThread(message.pThreadId);
        // When there is no thread row for pThreadId, nothing is uploaded, and the cursor is closed
        // before returning.
        if (!thread.moveToFirst()) {
            thread.close();
            return null;
        }
        final String threadId = thread.getString(thread.getColumnIndexOrThrow("ThreadID"));
        final String creatorDid = thread.getString(thread.getColumnIndexOrThrow("ThreadCreatorDID"));
        // The thread keeps local ids; the server is sent its own (0 for a private chat).
        final long channelId = database.getServerChannelId(thread.getLong(thread.getColumnIndexOrThrow("ChannelID")));
        // The thread stores the local kast id, but the message carries KastServerID, which is 0
        // when no kast row matches.
        Cursor kast = database.getDatabase().rawQuery("SELECT KastServerID FROM LK_Kast WHERE _id=?",
                new String[]{thread.getString(thread.getColumnIndexOrThrow("KastID"))});
        final long kastId = kast.moveToFirst() ? kast.getLong(0) : 0;
        kast.close();
        // Every value the later send needs is copied out before both cursors close.
        thread.close();

        final TransferItem item = new TransferItem();
        item.type = 3;
        item.id = message.id;
        item.fileName = message.mediaPath;
        // The local folder is named after the local thread id, while the remote key uses the
        // server ThreadID. Example: pThreadId 7, ThreadID abc and mediaPath x.jpg give
        // files/LK/Chat/7/x.jpg and chat/abc/x.jpg in the bucket.
        item.filePath = context.getFilesDir() + "/LK/Chat/" + message.pThreadId + "/" + message.mediaPath;
        item.url = "https://" + AppSettings.s3Bucket + ".s3.amazonaws.com/chat/" + threadId + "/" + message.mediaPath;
        S3FileTransfer transfer = new S3FileTransfer(context, item, new TransferCallback() {
            @Override
            public void onStarted(TransferItem started) {
                // The row state is written before the caller's callback hears of the start.
                new Started(started, database).apply();
                if (progress != null) progress.onStarted(started);
            }

            @Override
            public void onProgress(TransferItem transfer, int total, int done) {
                if (progress != null) progress.onProgress(transfer, total, done);
            }

            @Override
            public void onFinished(TransferItem finished, boolean success) {
                new Finished(finished, database).apply();
                // The message goes out only after a successful upload, with finished.url as cmurl.
                // On failure, only the row state and the caller's callback are updated.
                if (success) send(message, finished.url, threadId, creatorDid, kastId, channelId);
                if (progress != null) progress.onFinished(finished, success);
            }
        });
        // The upload starts at once, and the caller gets the transfer back to keep hold of it.
        transfer.startUpload();
        return transfer;
    }

    private void send(ChatMessage message, String url, String threadId, String creatorDid, long kastId, long channelId) {
        // Supplies the sender's display name, phone number, user id and device id, and sends the
        // command.
        NetworkChecker settings = AppCore.AppState.settings;
        String replyFrom = "", replyText = "";
        try {
            // The reply fields are URL-encoded, which escapes characters such as < and &. A null
            // becomes an empty string.
            replyFrom = URLEncoder.encode(message.replyFrom == null ? "" : message.replyFrom, "UTF-8");
            replyText = URLEncoder.encode(message.replyText == null ? "" : message.replyText, "UTF-8");
        } catch (IOException ignored) {
            // UTF-8 is always there
        }
        // Example: phoneNumber 12345 becomes +12345 in cmfp, while a null leaves the field empty.
        // A null replyId, latitude or longitude also leaves its field empty.
        String xml = "<lkkast><mtype>26</mtype><ctid>" + threadId + "</ctid><cmct>" + message.contentType + "</cmct>"
                + "<cmst>" + message.mediaStreamingType + "</cmst><cms>" + message.mediaSize + "</cms><cmc></cmc>"
                + "<cmrf>" + replyFrom + "</cmrf><cmrt>" + replyText + "</cmrt><cmrtt>" + message.messageTextType + "</cmrtt>"
                + "<cmrid>" + (message.replyId == null ? "" : message.replyId) + "</cmrid>"
                + "<cmfn>" + settings.getDisplayName() + "</cmfn><cmfp>" + (settings.phoneNumber == null ? "" : "+" + settings.phoneNumber) + "</cmfp>"
                + "<cmfu>" + settings.userId + "</cmfu><cmdt>" + message.createdDate + "</cmdt>"
                + "<cmdid>" + settings.deviceId + "</cmdid><cmtdid>" + creatorDid + "</cmtdid>"
                + "<kastid>" + kastId + "</kastid><channelid>" + channelId + "</channelid><ctt>" + message.threadType + "</ctt>"
                + "<cmurl>" + url + "</cmurl><cmuid>" + message.messageUid + "</cmuid><cmlat>" + (message.latitude == null ? "" : message.latitude)
                + "</cmlat><cmlog>" + (message.longitude == null ? "" : message.longitude) + "</cmlog></lkkast>";
        // Sent as command 26, keyed by the message uid and the server thread id.
        settings.sendCommand(xml, 26, message.messageUid, true, threadId);
    }

    /** The transfer state of the message row when its upload starts. */
    private static class Started extends BaseTransferHandler {
        Started(TransferItem transfer, ChannelDatabase database) {
            super(transfer, database);
        }

        void apply() {
            // Runs the base handler's handle for the transfer and database given at construction.
            handle();
        }
    }

    /** The message row's file and transfer state when its upload ends. */
    private static class Finished extends TransferEventHandler {
        Finished(TransferItem transfer, ChannelDatabase database) {
            super(transfer, database);
        }

        void apply() {
            // Runs the base handler's handle for the finished transfer and the database.
            handle();
        }
    }
}
