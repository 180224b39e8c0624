/*
 * When run, turns the stored key into a viewable URL through presignUrl, then shows it with the
 * title, description and mime type in the owner fragment's form view.
 */
package app.channel.ui;

import app.s3.transfer.S3FileTransfer;

class SubmitTask implements Runnable {
    final ChannelFragment owner;
    final String key;
    final String title;
    final String description;
    final String mimeType;

    /**
     * Arguments map in order: s to key, k to title, desc to description, uri to mimeType.
     */
    SubmitTask(ChannelFragment owner, String s, String k, String desc, String uri) {
        this.owner = owner;
        this.key = s;
        this.title = k;
        this.description = desc;
        this.mimeType = uri;
    }

    @Override
    public void run() {
        S3FileTransfer transferHandler = new S3FileTransfer(owner.fragment.getContext());
        String url = transferHandler.presignUrl(key);
        owner.fragment.formView.showMedia(title, description, url, mimeType);
    }
}
