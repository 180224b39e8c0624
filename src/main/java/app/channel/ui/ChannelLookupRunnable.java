package app.channel.ui;

import app.s3.transfer.S3FileTransfer;

/**
 * Presigns lookupKey and passes the URL as the third argument of the form's showMedia, between label
 * and path on one side and tag on the other.
 */
class ChannelLookupRunnable implements Runnable {
  final EventBridge owner;
  final String lookupKey;
  final String label;
  final String path;
  final String tag;

  ChannelLookupRunnable(EventBridge offProfileFragment, String lookupKey, String label, String label2, String label3) {
    this.owner = offProfileFragment;
    this.lookupKey = lookupKey;
    this.label = label;
    this.path = label2;
    this.tag = label3;
  }

  @Override
  public void run() {
    String lkfm = new S3FileTransfer(owner.fragment.getContext()).presignUrl(lookupKey);
    owner.fragment.formPlayer.showMedia(this.label, this.path, lkfm, this.tag);
  }
}
