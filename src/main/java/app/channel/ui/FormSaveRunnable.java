package app.channel.ui;

/**
 * Runs submitForm with its fields in constructor order: form id, payload, subject and geo type.
 */
class FormSaveRunnable implements Runnable {
  final EventBridge owner;
  final String label;
  final String path;
  final String tag;
  final String value;

  FormSaveRunnable(EventBridge offProfileFragment, String label, String label2,
                   String label3, String label4) {
    this.owner = offProfileFragment;
    this.label = label;
    this.path = label2;
    this.tag = label3;
    this.value = label4;
  }

  @Override
  public void run() {
    owner.fragment.submitForm(this.label, this.path, this.tag, this.value);
  }
}
