/*
 * Send button handler that calls the image editor's send with a null argument.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ImageEditorSendListener implements View.OnClickListener {
	final ImageEditorActivity imageEditor;
	
	ImageEditorSendListener(ImageEditorActivity activity){
		imageEditor = activity;
	}

	@Override
	public void onClick(View v) {
		imageEditor.send(null);	
	}
}
