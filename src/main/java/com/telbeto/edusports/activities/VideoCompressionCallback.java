/*
 * Drives the video editor's compression UI from compressor callbacks. onStart shows the progress
 * views and disables Send. onProgress updates those views while a send is pending and otherwise
 * stops compression. onSuccess hides the views, re-enables Send, and then either starts another
 * compression or sends the file, depending on its size.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoCompressor;

import java.io.File;

class VideoCompressionCallback implements VideoCompressor.CompressionListener{
	final VideoEditorActivity videoEditor;
	
	VideoCompressionCallback(VideoEditorActivity activity){
		videoEditor = activity;
	}
	@Override
	public void hideCompressProgress() {videoEditor.findViewById(R.id.cprogress).setVisibility(View.GONE);}

	@Override
	public void onProgress(float percent) {

		 // When sendPending has been cleared, the next progress tick turns compression off instead
		 // of updating the bar.
		 if(videoEditor.sendPending) {
			 if(videoEditor.sendPending) {
				// The cast truncates, so 42.7 percent shows as 42%.
				int progress = (int)percent;
				 ((ProgressBar)videoEditor.findViewById(R.id.cprogress)).setProgress(progress);
				    videoEditor.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);
					videoEditor.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
					((TextView) videoEditor.findViewById(R.id.progressprcent)).setText(""+progress+"%");
					videoEditor.findViewById(R.id.video_editor_send).setEnabled(false);
			 }
			
			}
			 else VideoCompressor.setCompressing( false, null, null);
		
	}

	@Override
	public void onSuccess() {
		videoEditor.findViewById(R.id.cprogress).setVisibility(View.GONE);
		videoEditor.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
		videoEditor.findViewById(R.id.progressprcent).setVisibility(View.GONE);
		videoEditor.findViewById(R.id.video_editor_send).setEnabled(true);
		File file = new File(videoEditor.sourcePath);
		// 16*1024*1024 is 16,777,216 bytes. A 20 MB source starts compression again and records
		// sourcePath as compressedPath, while a 10 MB source is sent as it is and compressedPath
		// is cleared.
		if(file.length()>(16*1024*1024)) {
			videoEditor.startCompression(videoEditor.sourcePath);
		    videoEditor.compressedPath = videoEditor.sourcePath;
		} else {
			videoEditor.outputPath = videoEditor.sourcePath;
			videoEditor.sendVideo();
			videoEditor.compressedPath = ""; 
		}
		
	}

	@Override
	public void onStart() {
			AppCore.AppState.messages.show("Video Compression in progress..Please wait..", Toast.LENGTH_LONG);
			videoEditor.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);
			videoEditor.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
			videoEditor.findViewById(R.id.video_editor_send).setEnabled(false);
	}
}
