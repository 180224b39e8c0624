/*
 * Handles a click on a file item: if the network is available, it sets the message's upload status
 * to 1 and switches the owning view to its uploading display.
 */
package com.telbeto.edusports.views;

import android.view.View;

import com.telbeto.edusports.utils.ChatMessageSender;

import lib.kast.app.model.ChatMessage;

/** Uploads a chat message's attachment again (not sent yet, or failed). */
class UploadClickListener implements View.OnClickListener {
    final FileItemView owner;
    final ChatMessageSender sender;
    final ChatMessage item;

    UploadClickListener(FileItemView owner, ChatMessageSender sender, ChatMessage item) {
        this.owner = owner;
        this.sender = sender;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // With no network the click returns early, so the status and the view stay unchanged.
        if (!owner.toaster.isNetworkAvailable()) return;
        item.mediaUploadStatus = 1;
        owner.showUploading();
    }
}
