/*
 * Forwards every click to the handler as the clicked view's id, letting one handler dispatch on
 * ids.
 */
package app.channel.ui;

import android.view.View;

class ActionIdClickListener implements View.OnClickListener {
    final ViewActionHandler handler;

    ActionIdClickListener(ViewActionHandler handler) { this.handler = handler; }

    @Override
    public void onClick(View v) { handler.handleAction(v.getId()); }
}
