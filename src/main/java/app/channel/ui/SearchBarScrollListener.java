package app.channel.ui;

import android.view.View;
import android.widget.AbsListView;

import com.telbeto.edusports.R;

/**
 * Shows the search bar of the subscribed channel list once the list is scrolled past its first
 * rows, and hides it back at the top unless a search is running (as ScrollVisibilityListener does
 * for the channel grid).
 */
class SearchBarScrollListener implements AbsListView.OnScrollListener {
    final SubscribedChannelFragment owner;

    SearchBarScrollListener(SubscribedChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        View bar = owner.rootView.findViewById(R.id.home_search_view);
        if (firstVisible > 1 && bar.getVisibility() == View.GONE) owner.toggleSearchBar(true);
        else if (firstVisible == 0 && bar.getVisibility() == View.VISIBLE && !owner.searchActive) owner.toggleSearchBar(true);
    }
}
