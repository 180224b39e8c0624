package app.channel.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ChannelInfoFragment.SubscribeHandler parent;

	CancelClickListener(ChannelInfoFragment.SubscribeHandler a2) {
		this.parent = a2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling moves on to the password prompt or subscription, passing false.
		parent.promptPasswordOrSubscribe(false);
	}
}
