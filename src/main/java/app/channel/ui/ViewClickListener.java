/*
 * Runs the inbox fragment's search on click, handing it the clicked view.
 */
package app.channel.ui;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;

    ViewClickListener(KastInboxFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        fragment.performSearch(v);
    }
}
