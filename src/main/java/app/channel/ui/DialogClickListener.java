/*
 * Dialog button handler that, for any button pressed, calls connect on the SubscribeHandler's
 * fragment's coreSettings, passing that fragment's activity and false.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment.SubscribeHandler owner;

    public DialogClickListener(SettingsFragment.SubscribeHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.coreSettings.connect(owner.fragment.getActivity(), false);
    }
}
