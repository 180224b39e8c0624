/*
 * Calls submitForm on the owner's fragment. Its fields map in order to form id, payload, subject
 * and geo type, the parameters of that method.
 */
package app.channel.ui;

class FormSendRunnable implements Runnable {
  final FormCallback owner;
  final String label;
  final String path;
  final String tag;
  final String value;

  FormSendRunnable(FormCallback offTimelineFragment, String label, String label2, String label3,
                   String s) {
    this.owner = offTimelineFragment;
    this.label = label;
    this.path = label2;
    this.tag = label3;
    this.value = s;
  }

  @Override
  public void run() {
    owner.fragment.submitForm(this.label, this.path, this.tag, this.value);
  }
}
