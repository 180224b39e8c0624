package app.channel.ui;

/**
 * Runs sendFormValues with its fields in constructor order: field id, pin id, text and input.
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
    owner.fragment.sendFormValues(this.label, this.path, this.tag, this.value);
  }
}
