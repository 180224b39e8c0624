package com.telbeto.edusports.activities;

import android.view.View;

import org.json.JSONObject;

class ImageEditorSendListener implements View.OnClickListener {
	final ImageEditorActivity imageEditor;
	
	ImageEditorSendListener(ImageEditorActivity activity){
		imageEditor = activity;
	}

	@Override
	public void onClick(View v) {
		// The cast fixes which send overload the null argument resolves to.
		imageEditor.send((JSONObject)null);	
	}
}
