package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the download of the shown kast's media ends, the image is shown from the downloaded file.
 */
class DownloadReceiver extends BroadcastReceiver {
    final MediaPlayerActivity activity;

    DownloadReceiver(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("itemId", 0) == activity.kastId && intent.getStringExtra("itemPath") != null) {
            activity.mediaPath = intent.getStringExtra("itemPath");
            activity.loadMediaFromPath();
        }
    }
}
