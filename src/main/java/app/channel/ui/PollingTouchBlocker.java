/*
 * Returning true consumes every touch event, so the view it is set on never passes touches to its
 * own handling.
 */
package app.channel.ui;

import android.view.MotionEvent;
import android.view.View;

class PollingTouchBlocker implements View.OnTouchListener {
  final FormGalleryFragment owner;

  PollingTouchBlocker(FormGalleryFragment offMessageGalleryFragment) {
    this.owner = offMessageGalleryFragment;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    return true;
  }
}
