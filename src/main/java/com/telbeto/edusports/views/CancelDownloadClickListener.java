package com.telbeto.edusports.views;

import android.view.View;

import app.s3.transfer.FileDownloader;

/** Stops a chat attachment's download; the row then offers it again. */
class CancelDownloadClickListener implements View.OnClickListener {
    final FileItemView owner;

    CancelDownloadClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object transfer = DownloadRunnable.transfers.remove((long) owner.chatItem.id);
        if (transfer instanceof FileDownloader) ((FileDownloader) transfer).cancel();
    }
}
