/*
 * Handles the server reply to a comment submission for the screen reached through the submit
 * listener's host. A reply whose status_value is -1 shows the server's status_text and closes the
 * progress dialog. Any other reply clears the input field and reloads the comments. A transport
 * failure shows a short error toast.
 */
package com.telbeto.edusports.activities;

import android.widget.Toast;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

class CommentInsertCallback implements ApiCallback {
	final CommentSubmitListener owner;
	
	CommentInsertCallback(CommentSubmitListener listener){
		owner = listener;
		
	}

	@Override
	public void onSuccess(String action, JSONObject json, String profileUrl) {

		// optInt returns 0 when status_value is absent, so a reply without that field counts as
		// success.
		if(json.optInt("status_value") == -1){
        	AppCore.AppState.messages.show(json.optString("status_text"), Toast.LENGTH_LONG);
        	owner.host.progressDialog.dismiss();
        } else{
    		owner.host.commentText.setText("");
    		owner.host.loading = false;
        	owner.host.reloadLatest = true;
        	owner.host.loadComments();
        }
		
	}

	@Override
	public void onFailure(String action, int httpStatus,
			String postData, String profileUrl) {
		AppCore.AppState.messages.show("Failed to insert comment", Toast.LENGTH_SHORT);
		if(owner.host.progressDialog != null && owner.host.progressDialog.isShowing()){
			owner.host.progressDialog.dismiss();
		}
		
	}

	@Override
	public void onProgress(String action, long current, long total) {
		
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onStart() {
		
	}

}
