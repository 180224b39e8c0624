/*
 * Dialog button handler that refreshes the fragment's core settings for the fragment's current
 * activity, passing false. It does nothing else.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
	final SettingsFragment.SubscribeHandler parent;

	public ConfirmClickListener(SettingsFragment.SubscribeHandler handler) {
		this.parent = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsFragment fragment = parent.fragment;
		fragment.coreSettings.refresh(fragment.getActivity(),
				false);
	}
}
