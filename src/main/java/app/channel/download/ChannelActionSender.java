package app.channel.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.core.ChannelDatabase;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.s3.TransferCallback;
import app.s3.TransferItem;
import app.s3.transfer.FileDownloader;
import app.s3.transfer.TransferEventHandler;

/**
 * Runs SubscribeRequests: downloads the URL into files/LK/&lt;channelId&gt;/, records the file in the
 * database, and with notify set tells the pages through "DownloadManager.Action.*" local broadcasts.
 */
public class ChannelActionSender {
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    /** Runs after the downloads queued before it. */
    public static void enqueue(SubscribeRequest request, boolean notify, Context context) {
        queue.execute(job(request, notify, context.getApplicationContext()));
    }

    /** Starts at once, beside any queued download. */
    public static void startDownload(SubscribeRequest request, boolean notify, Context context) {
        new Thread(job(request, notify, context.getApplicationContext())).start();
    }

    /** Opens the URL in the app the system picks for it. */
    public static void openExternal(SubscribeRequest request, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Runnable job(final SubscribeRequest request, final boolean notify, final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                TransferItem item = new TransferItem();
                // a channel icon is only kept in the channel's folder (5); a kast's media is stored as the kast's downloaded file (1)
                item.type = request.mediaType == 1 ? 5 : 1;
                item.id = request.itemId;
                item.url = request.url;
                item.fileName = request.fileName;
                item.filePath = new File(context.getFilesDir(), "LK/" + request.channelId + "/" + request.fileName).getPath();
                new FileDownloader(item, new Reporter(context, notify)).run();
                request.status = item.status;
            }
        };
    }

    /** Writes the outcome of one download where its type says. */
    static class DatabaseWriter extends TransferEventHandler {
        DatabaseWriter(TransferItem item, ChannelDatabase database) {
            super(item, database);
        }

        void write() {
            handle();
        }
    }

    /** Sends the download's start, progress and end to the pages when asked to; the end once its row is written. */
    static class Reporter implements TransferCallback {
        final Context context;
        final boolean notify;

        Reporter(Context context, boolean notify) {
            this.context = context;
            this.notify = notify;
        }

        private void send(String action, TransferItem item, Intent extras) {
            if (notify) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(extras.setAction("DownloadManager.Action." + action).putExtra("itemId", item.id));
            }
        }

        @Override
        public void onStarted(TransferItem item) {
            send("Started", item, new Intent());
        }

        @Override
        public void onProgress(TransferItem item, int total, int done) {
            send("Progress", item, new Intent().putExtra("itemSize", total).putExtra("itemDownloaded", done));
        }

        @Override
        public void onFinished(TransferItem item, boolean success) {
            new DatabaseWriter(item, new ChannelDatabase(context)).write();
            send(success ? "Success" : "Failed", item, new Intent().putExtra("itemPath", item.filePath).putExtra("fileName", item.fileName));
        }
    }
}
