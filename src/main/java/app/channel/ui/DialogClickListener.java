package app.channel.ui;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment.SubscribeHandler owner;

    DialogClickListener(SettingsFragment.SubscribeHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button press reconnects through coreSettings with false. The button index is
        // ignored.
        owner.fragment.coreSettings.connect(owner.fragment.getActivity(), false);
    }
}
