/*
 * Clear button for the channel list's search box: it empties the search text, then lets the
 * fragment reset the search if one is active.
 */
package app.channel.ui;

import android.view.View;
import android.widget.EditText;

import com.telbeto.edusports.R;

class ClearSearchClickListener implements View.OnClickListener {
	final ChannelListFragment parent;

	ClearSearchClickListener(ChannelListFragment b) {
		this.parent = b;
	}

	@Override
	public void onClick(View v) {
		((EditText) parent.rootView.findViewById(R.id.home_search_txt)).setText("");
		parent.resetSearchIfActive();
	}
}
