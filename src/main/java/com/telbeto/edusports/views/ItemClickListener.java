package com.telbeto.edusports.views;

import android.view.View;

import lib.kast.app.model.ChatMessage;

/** A tap on a chat file row opens the file once it is on the device (sent by me, or downloaded). */
class ItemClickListener implements View.OnClickListener {
    final FileItemView owner;
    final ChatMessage item;

    ItemClickListener(FileItemView owner, ChatMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.isMyMessage == 1 || item.mediaDownloadStatus == 2) owner.openFile();
    }
}
