/*
 * Opens the camera if permission check 105 passes, then calls stopLocation whether or not the
 * camera opened.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KfClickListener implements View.OnClickListener {
	final KastCommentsFragment owner;
	
	KfClickListener(KastCommentsFragment listener){
		owner = listener;
	}

	@Override
	public void onClick(View v) {
		  if(owner.checkPermission(105)) {
	            owner.openCamera();
	        }
		 owner.stopLocation();
	}
}
