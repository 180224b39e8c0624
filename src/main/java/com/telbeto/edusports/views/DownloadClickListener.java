/*
 * Starts a chat attachment's download through the owner's showDownloading when a network is
 * reported, and does nothing offline.
 */
package com.telbeto.edusports.views;

import android.view.View;

import lib.kast.app.model.ChatMessage;

/** Downloads a chat message's attachment. */
class DownloadClickListener implements View.OnClickListener {
    final FileItemView owner;
    final ChatMessage item;

    DownloadClickListener(FileItemView owner, ChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!owner.toaster.isNetworkAvailable()) return;
        // Status 1 marks the message as downloading before the row switches to its progress view.
        item.mediaDownloadStatus = 1;
        owner.showDownloading();
    }
}
