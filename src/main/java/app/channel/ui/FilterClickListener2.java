/*
 * Click handler that asks the inbox fragment to load older kasts. The clicked view is ignored.
 */
package app.channel.ui;

import android.view.View;

class FilterClickListener2 implements View.OnClickListener {
    final KastInboxFragment fragment;

    FilterClickListener2(KastInboxFragment kastInboxFragment){

        fragment = kastInboxFragment;
    }

    @Override
    public void onClick(View v) {

        fragment.loadPreviousKasts();
    }
}
