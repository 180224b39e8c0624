package com.telbeto.edusports.views;

import android.view.View;

import app.s3.transfer.S3FileTransfer;

/** Stops a chat attachment's upload; the row then offers it again. */
class CancelUploadClickListener implements View.OnClickListener {
    final FileItemView owner;

    CancelUploadClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object transfer = DownloadRunnable.transfers.remove((long) owner.chatItem.id);
        if (transfer instanceof S3FileTransfer) ((S3FileTransfer) transfer).cancel();
    }
}
