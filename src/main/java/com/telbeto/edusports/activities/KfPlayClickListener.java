/*
 * Toggles location on the comments fragment, but only when its permission check for request code
 * 103 passes.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KfPlayClickListener implements View.OnClickListener {
	final KastCommentsFragment owner;
	
	KfPlayClickListener(KastCommentsFragment listener){
		owner = listener;
	}
	@Override
	public void onClick(View v) {
		 if(owner.checkPermission(103)) {
            owner.toggleLocation();
        }
	}
}
