/*
 * Cancel button handler that hands the click to the image editor's cancel method.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ImageEditorCancelListener implements View.OnClickListener {
	final ImageEditorActivity imageEditor;
	
	ImageEditorCancelListener(ImageEditorActivity activity){
		imageEditor = activity;
	}

	@Override
	public void onClick(View view) {
		imageEditor.cancel();
	}
}
