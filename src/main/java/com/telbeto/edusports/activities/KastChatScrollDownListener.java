/*
 * Moves the chat list's selection to the adapter's item count, one past the last index, then hides
 * the scroll-down button.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class KastChatScrollDownListener implements View.OnClickListener {
	final KastChatActivity activity;

	KastChatScrollDownListener(KastChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.msglist.setSelection(activity.messageAdapter.getCount());
		activity.findViewById(R.id.chat_scroll_down).setVisibility(View.GONE);
	}
}
