package app.channel.ui;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ChannelInfoFragment.SubscribeHandler parent;

	ConfirmClickListener(ChannelInfoFragment.SubscribeHandler a2) {
		this.parent = a2;
	}

	/**
	 * Confirming only refreshes the core settings against the fragment's activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ChannelInfoFragment fragment = parent.fragment;
		fragment.coreSettings.refresh(fragment.getActivity(),
				false);
	}
}
