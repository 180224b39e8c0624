package com.telbeto.edusports.views;

import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.s3.TransferItem;
import app.s3.transfer.FileDownloader;
import app.s3.transfer.S3FileTransfer;

/**
 * Starts the download of the row's file on its own thread: a chat attachment into
 * files/LK/Chat/&lt;thread&gt;/&lt;file&gt;, or a kast's document into files/LK/&lt;channel&gt;/&lt;kast&gt;.pdf.
 */
class DownloadRunnable implements Runnable {
    /** Running transfers by item id, so that cancel finds them. */
    static final Map<Long, Object> transfers = new ConcurrentHashMap<>();
    final FileItemView owner;

    DownloadRunnable(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransferItem item = new TransferItem();
        String url;
        if (owner.chatItem != null) {
            item.type = 12;
            item.id = owner.chatItem.id;
            item.fileName = owner.chatItem.mediaPath;
            item.filePath = new File(owner.context.getFilesDir(), "LK/Chat/" + owner.chatItem.pThreadId + "/" + item.fileName).getPath();
            url = owner.chatItem.mediaUrl;
        } else {
            item.type = 1;
            item.id = owner.messageId;
            item.fileName = owner.messageId + ".pdf";
            item.filePath = new File(owner.context.getFilesDir(), "LK/" + owner.chatId + "/" + item.fileName).getPath();
            url = owner.filePath;
        }
        item.url = new S3FileTransfer(owner.context).presignUrl(url);
        owner.callback = new FileTransferCallback(owner);
        FileDownloader downloader = new FileDownloader(item, owner.callback);
        transfers.put(item.id, downloader);
        // Registered as running, so a row bound again meanwhile shows it instead of starting another.
        AppCore.canStartTransfer(String.valueOf(item.id));
        downloader.start();
    }
}
