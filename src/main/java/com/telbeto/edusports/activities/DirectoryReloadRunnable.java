package com.telbeto.edusports.activities;

/** Background: reads the directory's entries again, then draws them on the UI thread. */
class DirectoryReloadRunnable implements Runnable {
    final DirectoryBroadcastReceiver receiver;

    DirectoryReloadRunnable(DirectoryBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        final DirectoryActivity activity = receiver.activity;
        activity.reloadEntries();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshView();
            }
        });
    }
}
