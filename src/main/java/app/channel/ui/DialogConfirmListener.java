package app.channel.ui;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
	SubscribeFragment.SubscribeHandler owner;
	DialogConfirmListener(SubscribeFragment.SubscribeHandler owner) {
		this.owner = owner;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.coreSettings.setLoading(owner.fragment.getActivity(),false);
    }
}
