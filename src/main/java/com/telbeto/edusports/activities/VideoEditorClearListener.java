package com.telbeto.edusports.activities;

import android.view.View;

import org.json.JSONObject;

class VideoEditorClearListener implements View.OnClickListener {
	final VideoEditorActivity videoEditor;
	
	VideoEditorClearListener(VideoEditorActivity editor){
		videoEditor = editor;
	}

	@Override
	public void onClick(View v) {
		// Clearing sendPending makes the next progress callback stop compression. The cast picks
		// the send(JSONObject) overload for null.
		videoEditor.sendPending=false;
	      videoEditor.send((JSONObject)null);
	}
}
