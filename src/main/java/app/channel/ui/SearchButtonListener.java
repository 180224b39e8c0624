package app.channel.ui;

import android.view.View;

/** The search button of the subscribed channel list runs the search in the field. */
class SearchButtonListener implements View.OnClickListener {
    final SubscribedChannelFragment owner;

    SearchButtonListener(SubscribedChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitSearch(v);
    }
}
