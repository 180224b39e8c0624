package com.telbeto.edusports.views;

import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;

/** Opens the row's file: the chat attachment, or the file the row was made for. */
class OpenLocalFileClickListener implements View.OnClickListener {
    final FileItemView owner;

    OpenLocalFileClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.chatItem != null) owner.openLocalFile();
        else AppCore.AppState.openLocalFile(owner.context, owner.filePath);
    }
}
