/*
 * Forwards any click on its view to the compose activity's cancel method and does nothing else.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class BlogComposeCancelClickListener implements View.OnClickListener {
	final BlogComposeActivity activity;

	BlogComposeCancelClickListener(BlogComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.cancel();
	}
}
