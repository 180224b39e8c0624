package com.telbeto.edusports.activities;

import java.io.File;

/** Removes the deleted thread's media folder, files/LK/Chat/<thread row id>, off the UI thread. */
class KastChatClearRunnable implements Runnable {
    final KastChatDeleteConfirmListener owner;
    final File folder;

    KastChatClearRunnable(KastChatDeleteConfirmListener owner) {
        this.owner = owner;
        this.folder = new File(owner.activity.getFilesDir() + "/LK/Chat/" + owner.activity.pThreadId);
    }

    @Override
    public void run() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        folder.delete();
    }
}
