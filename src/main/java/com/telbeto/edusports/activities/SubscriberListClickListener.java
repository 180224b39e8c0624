/*
 * Passes every click on its views to the subscriber list activity's handleViewClick, together with
 * the clicked view.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class SubscriberListClickListener implements View.OnClickListener{
	final SubscriberListActivity activity;

	SubscriberListClickListener(SubscriberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleViewClick(v);
	}
}
