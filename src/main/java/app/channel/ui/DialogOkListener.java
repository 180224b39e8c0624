/*
 * Clears the settings fragment's loading state on button press; the which argument is ignored, so
 * any button it is bound to acts the same.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

public class DialogOkListener implements DialogInterface.OnClickListener {
	SettingsFragment.SubscribeHandler owner;
	public DialogOkListener(SettingsFragment.SubscribeHandler owner) {
		this.owner = owner;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.coreSettings.setLoading(owner.fragment.getActivity(),false);
    }
}
