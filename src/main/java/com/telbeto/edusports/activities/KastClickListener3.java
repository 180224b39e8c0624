/*
 * On click, shows the activity's current item again by calling showItem with 0 as the second
 * argument.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastClickListener3 implements View.OnClickListener {
	final KastActivity activity;

	KastClickListener3(KastActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showItem(activity.currentItem, 0);
	}
}
