/*
 * Routes a click on its view to the compose activity's post method and ignores which view was
 * clicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class BlogComposePostClickListener implements View.OnClickListener {
	final BlogComposeActivity activity;

	BlogComposePostClickListener(BlogComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.post();
	}

}
