/*
 * Click handler that asks the inbox fragment to load older kasts. The clicked view is ignored.
 */
package app.channel.ui;

import android.view.View;

class FilterClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;

    FilterClickListener(KastInboxFragment kastInboxFragment){

        fragment = kastInboxFragment;
    }

    @Override
    public void onClick(View v) {

        fragment.loadPreviousKasts();
    }
}
