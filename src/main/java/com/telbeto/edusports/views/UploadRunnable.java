package com.telbeto.edusports.views;

import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;

import app.s3.TransferItem;
import app.s3.transfer.S3FileTransfer;

/**
 * Starts the upload of the row's chat attachment to S3 (its key from the message's media URL), the
 * donut showing its progress.
 */
class UploadRunnable implements Runnable {
    final FileItemView owner;

    UploadRunnable(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransferItem item = new TransferItem();
        item.type = 3;
        item.id = owner.chatItem.id;
        item.fileName = owner.chatItem.mediaPath;
        item.url = owner.chatItem.mediaUrl;
        item.filePath = new File(owner.context.getFilesDir(), "LK/Chat/" + owner.chatItem.pThreadId + "/" + item.fileName).getPath();
        owner.callback = new FileTransferCallback(owner);
        owner.progressDonut.setVisibility(View.VISIBLE);
        owner.cancelUploadButton.setVisibility(View.VISIBLE);
        S3FileTransfer upload = new S3FileTransfer(owner.context, item, owner.callback);
        DownloadRunnable.transfers.put(item.id, upload);
        // Registered as running, so a row bound again meanwhile shows it instead of starting another.
        AppCore.canStartTransfer(String.valueOf(item.id));
        upload.startUpload();
    }
}
