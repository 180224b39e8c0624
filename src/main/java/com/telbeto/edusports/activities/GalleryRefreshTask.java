/*
 * Runnable that builds a new ChannelDatabase on the gallery activity's stored activityRef and
 * calls refresh on it each time it runs.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.ChannelDatabase;

class GalleryRefreshTask implements Runnable {
    private final GalleryHomeActivity galleryHomeActivity;

    GalleryRefreshTask(GalleryHomeActivity galleryHomeActivity) {
        this.galleryHomeActivity = galleryHomeActivity;
    }

    @Override
    public void run() {
        ChannelDatabase channelDatabase = new ChannelDatabase(galleryHomeActivity.activityRef);
        channelDatabase.refresh();
    }
}
