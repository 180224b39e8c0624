package com.telbeto.edusports.views;

import android.view.View;

import com.telbeto.edusports.core.ChannelDatabase;

/**
 * Watches a message whose attachment is not uploaded yet: once the chat screen starts its upload
 * (status 1) the row shows the progress; it looks again every two seconds until then.
 */
class CheckRunnable implements Runnable {
    final FileItemView owner;

    CheckRunnable(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.chatItem == null) return;
        int status = new ChannelDatabase(owner.context).getChatUploadStatus(owner.chatItem.id);
        if (status == 0) {
            owner.pollHandler.postDelayed(this, 2000);
        } else if (status != owner.chatItem.mediaUploadStatus) {
            owner.chatItem.mediaUploadStatus = status;
            owner.bind(owner.chatItem);
            if (status == 1 && !DownloadRunnable.transfers.containsKey((long) owner.chatItem.id)) {
                owner.uploadButton.setVisibility(View.GONE);
                owner.progressDonut.setVisibility(View.VISIBLE);
            }
        }
    }
}
