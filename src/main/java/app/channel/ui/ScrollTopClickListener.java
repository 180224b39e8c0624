/*
 * Click handler that scrolls the inbox list smoothly back to its first row.
 */
package app.channel.ui;

import android.view.View;

class ScrollTopClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;

    ScrollTopClickListener(KastInboxFragment kastInboxFragment){

        fragment = kastInboxFragment;
    }

    @Override
    public void onClick(View v) {

        fragment.listView.smoothScrollToPosition(0);
    }
}
