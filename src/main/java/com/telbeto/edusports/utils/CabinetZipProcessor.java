package com.telbeto.edusports.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.s3.transfer.S3FileTransfer;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Applies a bulk cabinet sync (BULK_CABINET_DIR_SYNC): the zip at zipUrl holds the channel's
 * folder and item messages, one lkkast message per entry, which are handled as if they had
 * arrived one by one. The constructor starts the work on its own thread. Afterwards the sync
 * request is over (or marked interrupted, 4, when the zip cannot be read) and the cabinet screens
 * are told through "CHANNEL.DATA.CABINET.SYNC".
 */
public class CabinetZipProcessor {

    public CabinetZipProcessor(Context context, final long serverChannelId, final long requestId, final String zipUrl) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChannelDatabase database = new ChannelDatabase(app);
                try {
                    apply(app, zipUrl);
                    database.clearSyncState(serverChannelId);
                    database.setCabinetSyncTime(serverChannelId, System.currentTimeMillis());
                } catch (IOException e) {
                    Bundle state = new Bundle();
                    state.putLong("serverchannelid", serverChannelId);
                    state.putLong("requestid", requestId);
                    state.putInt("status", 4);
                    database.setSyncAvailable(state);
                }
                AppCore.AppState.sendBroadcast(new Intent("CHANNEL.DATA.CABINET.SYNC").putExtra("serverchannelid", serverChannelId));
            }
        }).start();
    }

    static void apply(Context context, String zipUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(new S3FileTransfer(context).presignUrl(zipUrl)).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(120000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + zipUrl);
            }
            XmppClient client = XmppClient.getInstance(context);
            ZipInputStream zip = new ZipInputStream(connection.getInputStream());
            try {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.isDirectory()) continue;
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        text.write(buffer, 0, n);
                    }
                    Bundle message = client.decryptBundle(text.toString("UTF-8"), 0);
                    if (message != null) client.processMessage(message, 0);
                }
            } finally {
                zip.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
