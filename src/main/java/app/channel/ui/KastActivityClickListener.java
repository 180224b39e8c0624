package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class KastActivityClickListener implements View.OnClickListener {
	ItemProgressOwner owner;
	KastActivityClickListener(ItemProgressOwner owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.hostListener instanceof KastActivity) {
			((KastActivity)owner.hostListener).handleHeaderClick();
		}
	}
}
