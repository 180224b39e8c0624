/*
 * Callbacks arrive in the order onStarted, then any number of onProgress, then onFinished,
 * possibly off the main thread. Each callback opens its own ChannelDatabase for the state writes,
 * and changes to the row's views are posted to the main looper. A chat attachment download (type
 * 12) keeps its own download state in the database; other types go through BaseTransferHandler at
 * the start and TransferEventHandler at the end. onFinished also drops the item from
 * DownloadRunnable.transfers by its id and refreshes the row, either from its chat message status
 * or from its buttons.
 */
package com.telbeto.edusports.views;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;

import app.s3.TransferCallback;
import app.s3.TransferItem;
import app.s3.transfer.BaseTransferHandler;
import app.s3.transfer.TransferEventHandler;

/**
 * Follows one transfer of a file row: records its start and end in the database, sends the
 * "DownloadManager.Action.*" local broadcasts for downloads, and moves the row's donut and
 * buttons on the main thread. Type 3 is a chat attachment upload, type 12 a chat attachment
 * download, type 1 a kast's file download.
 */
class FileTransferCallback implements TransferCallback {
    final FileItemView owner;
    /**
     * Main-looper handler, so view updates run on the UI thread whatever thread calls back.
     */
    final Handler main = new Handler(Looper.getMainLooper());

    FileTransferCallback(FileItemView owner) {
        this.owner = owner;
    }

    /**
     * Uploads of type 3 send nothing; other types get, for example,
     * "DownloadManager.Action.Progress" with an "itemId" extra added to the given intent.
     */
    void broadcast(String action, TransferItem item, Intent extras) {
        if (item.type == 3) return;
        LocalBroadcastManager.getInstance(owner.context)
                .sendBroadcast(extras.setAction("DownloadManager.Action." + action).putExtra("itemId", item.id));
    }

    @Override
    public void onStarted(final TransferItem item) {
        ChannelDatabase database = new ChannelDatabase(owner.context);
        // Marks a chat attachment download as state 1 when it begins; onFinished later sets 2
        // through updateAttachmentFile or 3 on failure.
        if (item.type == 12) database.setDownloadState(item.id, 1);
        // The anonymous subclass runs handle() in its initializer; the instance is created only
        // for that call and is not kept.
        new BaseTransferHandler(item, database) {
            {
                handle();
            }
        };
        broadcast("Started", item, new Intent());
    }

    @Override
    public void onProgress(TransferItem item, final int total, final int done) {
        broadcast("Progress", item, new Intent().putExtra("itemSize", total).putExtra("itemDownloaded", done));
        main.post(new Runnable() {
            @Override
            public void run() {
                // Multiplies in long so a large byte count cannot overflow: done 30,000,000 of
                // total 60,000,000 gives 50. A total of zero or less shows 0.
                owner.progressDonut.setProgress(total <= 0 ? 0 : (int) (100L * done / total));
            }
        });
    }

    @Override
    public void onFinished(final TransferItem item, final boolean success) {
        ChannelDatabase database = new ChannelDatabase(owner.context);
        if (item.type == 12) {
            if (success) database.updateAttachmentFile(item.fileName, item.id, 2);
            else database.setDownloadState(item.id, 3);
        } else {
            new TransferEventHandler(item, database) {
                {
                    handle();
                }
            };
        }
        broadcast(success ? "Success" : "Failed", item, new Intent().putExtra("itemPath", item.filePath).putExtra("fileName", item.fileName));
        // Removes the finished transfer from the shared map before the UI update, whether it
        // succeeded or failed.
        DownloadRunnable.transfers.remove(item.id);
        main.post(new Runnable() {
            @Override
            public void run() {
                owner.progressDonut.setVisibility(View.GONE);
                owner.cancelDownloadButton.setVisibility(View.GONE);
                owner.cancelUploadButton.setVisibility(View.GONE);
                // A chat row records 2 for success or 3 for failure in its upload or download
                // status, then rebinds to redraw; a row without a chat message only refreshes its
                // buttons.
                if (owner.chatItem != null) {
                    if (item.type == 3) owner.chatItem.mediaUploadStatus = success ? 2 : 3;
                    else owner.chatItem.mediaDownloadStatus = success ? 2 : 3;
                    owner.bind(owner.chatItem);
                } else {
                    owner.updateButtons();
                }
                // Only failed downloads are announced; a failed upload gets no toast.
                if (!success && item.type != 3) owner.toaster.showToast(owner.context.getString(R.string.toast_download_failed), Toast.LENGTH_SHORT);
            }
        });
    }
}
