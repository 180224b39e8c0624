package app.channel.ui;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
	SubscribeFragment.SubscribeHandler owner;
	DialogOkListener(SubscribeFragment.SubscribeHandler owner) {
		this.owner = owner;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.fragment.coreSettings.setLoading(owner.fragment.getActivity(),false);
    }
}
