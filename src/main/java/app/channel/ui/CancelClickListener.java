/*
 * Dialog button handler that asks the subscribe handler to prompt for a password or subscribe,
 * passing false, when the button is pressed.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
	final SettingsFragment.SubscribeHandler parent;

	public CancelClickListener(SettingsFragment.SubscribeHandler handler) {
		this.parent = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.promptPasswordOrSubscribe(false);
	}
}
