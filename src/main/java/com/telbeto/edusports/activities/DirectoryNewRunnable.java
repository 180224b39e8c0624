/*
 * Background work started by DirectoryNewChannelReceiver: it calls the activity's loadChannels,
 * then dismisses its progressDialog only if one exists and is still showing.
 */
package com.telbeto.edusports.activities;

class DirectoryNewRunnable implements Runnable {
    final DirectoryNewChannelReceiver owner;

    DirectoryNewRunnable(DirectoryNewChannelReceiver directoryNewChannelReceiver) {
        this.owner = directoryNewChannelReceiver;
    }

    @Override
    public void run() {
        this.owner.owner.loadChannels();

        if (this.owner.owner.progressDialog != null && this.owner.owner.progressDialog.isShowing()) {
            this.owner.owner.progressDialog.dismiss();
        }
    }
}
