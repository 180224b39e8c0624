/*
 * Opens KastActivity for a tapped unread item. It passes the row id as kastID, channel 0 and
 * "Unread" as the origin.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class UnreadItemClickListener implements AdapterView.OnItemClickListener {
	final UnreadActivity activity;

	UnreadItemClickListener(UnreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		Intent i_k = null;

		i_k = new Intent(view.getContext(), KastActivity.class);
		i_k.putExtra("kastID", id);
		i_k.putExtra("channelID",0);
		i_k.putExtra("requestFrom","Unread");

		// With items present, the activity builds the id string; an empty list sends "()" instead.
		if(activity.adapter.items.size() > 0) {
			i_k.putExtra("unreadIDString", activity.getUnreadIdString());

		}
		else{
			i_k.putExtra("unreadIDString", "()");
		}

		// Request code 3 comes back with the result, so the activity can tell this launch apart.
		activity.startActivityForResult(i_k, 3);
	}
}
