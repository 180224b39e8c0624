package app.channel.ui;

import app.s3.transfer.S3FileTransfer;

/**
 * Works like ChannelLookupRunnable but for the theme form. The presigned URL of lookupKey goes into
 * showMedia's third argument.
 */
class FormLookupRunnable implements Runnable {
  final FormCallback owner;
  final String lookupKey;
  final String label;
  final String path;
  final String tag;

  FormLookupRunnable(FormCallback offTimelineFragment, String lookupKey, String label,
                     String label2, String label3) {
    this.owner = offTimelineFragment;
    this.lookupKey = lookupKey;
    this.label = label;
    this.path = label2;
    this.tag = label3;
  }

  @Override
  public void run() {
    String lkfm = new S3FileTransfer(owner.fragment.getContext()).presignUrl(lookupKey);
    owner.fragment.formView.showMedia(this.label, this.path, lkfm, this.tag);
  }
}
