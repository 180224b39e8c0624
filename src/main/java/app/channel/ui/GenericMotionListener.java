/*
 * Generic-motion handler for the inbox that takes no action on any event.
 */
package app.channel.ui;

import android.view.MotionEvent;
import android.view.View;

class GenericMotionListener implements View.OnGenericMotionListener {
    final KastInboxFragment owner;

    GenericMotionListener(KastInboxFragment kastInboxFragment){

        owner = kastInboxFragment;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {

        // Returning false leaves every event unconsumed, so the view's own handling still runs.
        return false;
    }
}
