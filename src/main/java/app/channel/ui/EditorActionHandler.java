/*
 * On editor action id 3, hands the TextView to the owner's submitSearch and consumes the event.
 * Other actions return false so default handling runs.
 */
package app.channel.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
  final SubscribedChannelFragment owner;

  EditorActionHandler(SubscribedChannelFragment subscribedChannelFragment) {
    this.owner = subscribedChannelFragment;
  }

  @Override
  public boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
    if (n == 3) {
      this.owner.submitSearch(textView);
      return true;
    }
    return false;
  }
}
