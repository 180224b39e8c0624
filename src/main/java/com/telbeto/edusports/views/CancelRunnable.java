package com.telbeto.edusports.views;

/**
 * A download recorded as running whose transfer is not in this process (the app was closed
 * meanwhile): it starts again, the row showing its progress.
 */
class CancelRunnable implements Runnable {
    final FileItemView owner;

    CancelRunnable(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showDownloading();
    }
}
