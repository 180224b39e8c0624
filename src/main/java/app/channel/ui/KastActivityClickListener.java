/*
 * Forwards header clicks to KastActivity.handleHeaderClick; when the fragment sits in any other
 * activity, the click does nothing.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class KastActivityClickListener implements View.OnClickListener {
	ContactFragment owner;
	KastActivityClickListener(ContactFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.activity instanceof KastActivity) {
			((KastActivity)owner.activity).handleHeaderClick();
		}
	}
}
