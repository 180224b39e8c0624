/*
 * Removes the entry under the kast's messageId from DownloadRunnable.transfers and cancels it only
 * when it is a FileDownloader; any other entry is dropped without cancelling.
 */
package com.telbeto.edusports.views;

import android.view.View;

import app.s3.transfer.FileDownloader;

/** Stops a kast document's download; the download button comes back. */
class CancelDownloadButtonClickListener implements View.OnClickListener {
    final FileItemView owner;

    CancelDownloadButtonClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object transfer = DownloadRunnable.transfers.remove(owner.messageId);
        if (transfer instanceof FileDownloader) ((FileDownloader) transfer).cancel();
    }
}
