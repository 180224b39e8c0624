package com.telbeto.edusports.activities;

import android.view.View;

class VideoEditorClearListener implements View.OnClickListener {
	final VideoEditorActivity videoEditor;
	
	VideoEditorClearListener(VideoEditorActivity editor){
		videoEditor = editor;
	}

	@Override
	public void onClick(View v) {
		// Clearing sendPending makes the next progress callback stop compression.
		videoEditor.sendPending=false;
	      videoEditor.send(null);
	}
}
