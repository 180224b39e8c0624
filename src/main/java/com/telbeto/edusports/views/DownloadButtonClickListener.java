/*
 * Calls the owner's showDownloading only when the owner's toaster reports a network; otherwise the
 * click does nothing.
 */
package com.telbeto.edusports.views;

import android.view.View;

/** Downloads a kast's document. */
class DownloadButtonClickListener implements View.OnClickListener {
    final FileItemView owner;

    DownloadButtonClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.toaster.isNetworkAvailable()) owner.showDownloading();
    }
}
