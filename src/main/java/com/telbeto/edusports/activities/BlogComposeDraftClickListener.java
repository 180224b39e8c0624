/*
 * Forwards any click on its view to the compose activity's saveDraft method and ignores the
 * clicked view.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class BlogComposeDraftClickListener implements View.OnClickListener {
	final BlogComposeActivity activity;

	BlogComposeDraftClickListener(BlogComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveDraft();
	}
}
