package com.telbeto.edusports.activities;

import app.s3.transfer.S3FileTransfer;

/** Shows a stored file in the preview's form page, at its presigned address (the page's lookupChannel). */
class MediaMessageRunnable implements Runnable {
    final PreviewKastCallback owner;
    final String url, first, second, third;

    MediaMessageRunnable(PreviewKastCallback owner, String url, String first, String second, String third) {
        this.owner = owner;
        this.url = url;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        PreviewKastActivity preview = owner.previewActivity;
        preview.formView.showMedia(first, second, new S3FileTransfer(preview.getApplicationContext()).presignUrl(url), third);
    }
}
