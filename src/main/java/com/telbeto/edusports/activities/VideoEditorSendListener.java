/*
 * Send button handler for the video editor. Above API 16 it marks a send as pending and compresses
 * the video unless outputPath already equals sourcePath. On older versions it sends only when
 * storage permission is granted.
 */
package com.telbeto.edusports.activities;

import android.os.Build;
import android.view.View;

class VideoEditorSendListener implements View.OnClickListener {
	final VideoEditorActivity videoEditor;
	
	VideoEditorSendListener(VideoEditorActivity editor){
		videoEditor = editor;
	}

	@Override
	public void onClick(View v) {
			if(Build.VERSION.SDK_INT > 16) {
				videoEditor.sendPending =true;
			      if(!videoEditor.sourcePath.equals(videoEditor.outputPath))
			    	  videoEditor.   compressVideo(); // not compressed yet
			      else 
			    	  videoEditor. sendVideo(); // already compressed, send it
			     
			  }else {
			      if(videoEditor.hasStoragePermission())
			    	  videoEditor.sendVideo();
			  }
	}
}
