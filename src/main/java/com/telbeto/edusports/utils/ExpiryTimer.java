package com.telbeto.edusports.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.s3.transfer.S3FileTransfer;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches what a stored form still lacks, or the form script bundle; it times nothing. The
 * constructor starts the work on its own thread. A form row keeps, for each of its parts, the
 * address it is fetched from until the part's status flag (0 = not fetched) says the part itself
 * is stored.
 */
public class ExpiryTimer {

    /** Told, on the main thread, that every missing part of the form is now stored. */
    public interface ExpiryListener {
        default void onExpired(long formId) {
            onResult(formId);
        }

        /** The result for the request id, under the name RequestResultCallback takes it; by default nothing. */
        default void onResult(long id) {
        }
    }

    private static final String ACTION_FORM_DOWNLOAD = "LKAPP.FORM.DOWNLOAD";
    /** Part and status keys of the form bundle, with their columns in the form row. */
    static final String[][] PARTS = {{"formhtml", "bhdstatus", "HtmlDataBody", "BodyDownloadStatus"},
            {"viewhtml", "vhdstatus", "ViewHtmlDataBody", "ViewBodyDownloadStatus"},
            {"formfieldsxml", "fxdstatus", "XmlDataField", "FieldDownloadStatus"}};

    /**
     * form: formid, formname, formthumbnail, the three parts and their statuses. When all missing
     * parts arrive, the row is saved with them, "LKAPP.FORM.DOWNLOAD" (extra formid) is sent and
     * the listener (may be null) is told. A failed part leaves the row as it was.
     */
    public ExpiryTimer(final Bundle form, final ExpiryListener listener, Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long formId = form.getLong("formid");
                ContentValues row = fetchParts(app, form);
                if (row == null) return;
                if (row.size() > 0) new ChannelDatabase(app).getDatabase().update("LK_Form", row, "FormID=?", new String[]{String.valueOf(formId)});
                AppCore.AppState.sendAppBroadcast(new Intent(ACTION_FORM_DOWNLOAD).putExtra("formid", formId), true);
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onExpired(formId);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Downloads the form script bundle to files/LK/js/ (the base folder of form pages) and records
     * its version, so the JS_SCRIPT_UPDATE message and the home screen check stop asking for it.
     */
    public ExpiryTimer(Context context, final String url, final String version) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(app.getFilesDir(), "LK/js");
                String name = Uri.parse(url).getLastPathSegment();
                try {
                    byte[] data = download(app, url);
                    if (!dir.isDirectory() && !dir.mkdirs()) return;
                    FileOutputStream out = new FileOutputStream(new File(dir, name == null ? "form.js" : name));
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    return;
                }
                AppCore.prefs.edit().putString("jsversion", version).putBoolean("jsdownloaded", true).apply();
                AppCore.AppState.manager.jsVersion = version;
                AppCore.AppState.manager.jsDownloaded = true;
            }
        }).start();
    }

    /** Fetches every part with status 0 from the address it holds: the row values, or null if one fails. */
    static ContentValues fetchParts(Context context, Bundle form) {
        ContentValues row = new ContentValues();
        for (String[] part : PARTS) {
            if (form.getInt(part[1]) != 0) continue;
            try {
                row.put(part[2], new String(download(context, form.getString(part[0])), "UTF-8"));
                row.put(part[3], 1);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return row;
    }

    static byte[] download(Context context, String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(new S3FileTransfer(context).presignUrl(address)).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
