/*
 * Runs on the UI thread after ChatDeleteRunnable finishes: it dismisses the Deleting.. dialog and
 * reloads the chat list with setupMessageList(true).
 */
package com.telbeto.edusports.activities;

class DeleteFinishRunnable implements Runnable {
    final ChatDeleteRunnable owner;

    DeleteFinishRunnable(ChatDeleteRunnable chatDeleteRunnable) {
        owner = chatDeleteRunnable;
    }

    @Override
    public void run() {
        owner.dialog.dismiss();

        owner.parent.activity.setupMessageList(true);
    }
}
