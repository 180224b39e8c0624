/*
 * Click handler that passes the clicked view to the channel list's performSearch.
 */
package app.channel.ui;

import android.view.View;

class ViewClickListener2 implements View.OnClickListener {
	final ChannelListFragment parent;

	ViewClickListener2(ChannelListFragment b) {
		this.parent = b;
	}

	@Override
	public void onClick(View v) {
		parent.performSearch(v);
	}
}
