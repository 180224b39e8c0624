package app.channel.ui;

import android.os.Handler;
import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
	final GenericChannelFragment parent;

	ScrollListener(GenericChannelFragment b) {
		this.parent = b;
	}

	@Override
	public void onScrollChanged() {
		if (parent.menuView != null) {
			// Posting defers the dismiss until after the current scroll callback returns.
			new Handler().post(new ViewScrollRunnable(this));
		}
	}

}
