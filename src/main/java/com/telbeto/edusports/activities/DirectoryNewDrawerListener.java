/*
 * Opens the directory activity's drawer from the end edge whenever the attached view is clicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import androidx.core.view.GravityCompat;

class DirectoryNewDrawerListener implements View.OnClickListener {
	final DirectoryNewActivity activity;

	DirectoryNewDrawerListener(DirectoryNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.drawer.openDrawer(GravityCompat.END);
	}
}
