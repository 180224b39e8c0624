package com.telbeto.edusports.views;

import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatMessageSender;

import app.s3.transfer.S3FileTransfer;

/**
 * Starts the upload of the row's chat attachment to S3 and then its sending, the donut showing its
 * progress.
 */
class UploadRunnable implements Runnable {
    final FileItemView owner;

    UploadRunnable(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback = new FileTransferCallback(owner);
        owner.progressDonut.setVisibility(View.VISIBLE);
        owner.cancelUploadButton.setVisibility(View.VISIBLE);
        // The first try's upload: the file under the thread's S3 folder, then the chat message.
        S3FileTransfer upload = new ChatMessageSender(owner.context).upload(owner.chatItem, owner.callback);
        if (upload == null) return;
        DownloadRunnable.transfers.put((long) owner.chatItem.id, upload);
        // Registered as running, so a row bound again meanwhile shows it instead of starting another.
        AppCore.canStartTransfer(String.valueOf(owner.chatItem.id));
    }
}
