package app.channel.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.telbeto.edusports.R;

/**
 * A scroll of a kast page closes the screen's floating menu. On the subscribed channel list, the search bar shows once
 * the list is scrolled past its first rows, and hides back at the top unless a search is running.
 */
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener, AbsListView.OnScrollListener {
	final GenericChannelFragment parent;
	SubscribedChannelFragment owner;

	ScrollListener(GenericChannelFragment b) {
		this.parent = b;
	}

	ScrollListener(SubscribedChannelFragment owner) {
		this.parent = null;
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

	@Override
	public void onScrollChanged() {
		if (parent.menuView != null) {
			// Posting defers the dismiss until after the current scroll callback returns.
			new Handler().post(new ViewScrollRunnable(this));
		}
	}

}
