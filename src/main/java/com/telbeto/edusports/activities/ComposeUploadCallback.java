/*
 * Reacts to the stages of a message upload on the compose screen. onStart marks the screen busy
 * and swaps the initial spinner for the donut, and onProgress drives that donut from byte counts.
 * onSuccess reads the server's JSON to choose between an error toast and completion. On completion
 * the local row's status becomes 4 and the AppCore upload markers are cleared. The activity then
 * either finishes at once or shows a non-cancellable dialog and deletes the local copy. onFailure
 * treats an upload that already reached 100 percent as done and returns to the home screen.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.views.LKDonutProgress;

import org.json.JSONObject;

class ComposeUploadCallback implements ApiCallback {
	final ComposeMessageActivity activity;
	final LKDonutProgress progress;

	ComposeUploadCallback(ComposeMessageActivity activity, LKDonutProgress progress) {
		this.activity = activity;
		this.progress = progress;
	}



	@Override
	public void onSuccess(String uploadId, JSONObject jsonObjectResponse,String message) {





		// This is the default dialog text, replaced by the server's status_text when present.
		String submitMessage = activity.thisActivity.getResources().getString(R.string.kast_submit_dialog_msg);

		try {
			if (!jsonObjectResponse.getBoolean("success")) {
				// A status_value of -1 shows the server's own status_text; any other failure gets
				// the generic submit error.
				if (jsonObjectResponse.getInt("status_value") == -1) {
					activity.uiHelper.showToast(jsonObjectResponse.getString("status_text"), 1);
				} else {
					activity.uiHelper.showToast(activity.getString(R.string.toast_errorsubmit), 1);
				}
				activity.uiHelper.setBusy(activity.thisActivity,false);
				activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
				// Returning here skips the reset of AppCore's upload markers below.
				activity.onUploadFailed();
				return;
			}
			else{
				ChannelDatabase cd = new ChannelDatabase(AppCore.AppState);
				// The row named by kastDbId is set to status 4 before the dialog text is chosen.
				cd.updateStatus(activity.kastDbId, 4);
				// optString falls back to the resource message when status_text is missing.
				submitMessage = jsonObjectResponse.optString("status_text", submitMessage);
			}
		}
		catch (Exception e){
			// A JSON error is handled like a failed submit, so the local copy is kept.
			activity.uiHelper.showToast(activity.getString(R.string.toast_errorsubmit), 1);
			activity.uiHelper.setBusy(activity.thisActivity,false);
			activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
			activity.onUploadFailed();
			return;
		}

		activity.uiHelper.setBusy(activity.thisActivity,false);
		AppCore.currentUploadId = 0;
		AppCore.isUploading = false;

		// Channel type 7 skips both the confirmation dialog and the local-copy delete.
		if(activity.extras.getInt("channelType",0) == 7){
			activity.thisActivity.finish();
		}
		else {
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(activity.thisActivity, R.style.AlertDialogLight);
			builder.setMessage(submitMessage);
			builder.setTitle(R.string.kast_submit_dialog_title);
			builder.setCancelable(false);
			// The dialog cannot be cancelled, so pressing OK is the only way out; the OK listener
			// sets the result and finishes the activity.
			builder.setPositiveButton(R.string.nw_ok, new ComposeMessageOkListener(this));
			AlertDialog d = builder.create();
			d.show();
			ChannelDatabase cd = new ChannelDatabase(activity.thisActivity);
			// The local copy is found through the localkastId extra, which is 0 when the extra is
			// absent.
			cd.deleteLocalKast(activity.getIntent().getLongExtra("localkastId",0L));
		}



	}


	@Override
	public void onCancelled() {
		// Hides the upload panel and shows a cancelled toast.
		activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
		activity.uiHelper.showToast(activity.getString(R.string.toast_kastcancelled),1);
	}

	@Override
	public void onStart() {
		activity.uiHelper.setBusy(activity.thisActivity,true);
		activity.findViewById(R.id.newk_initialpbar).setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		progress.setMax(100);
	}

	@Override
	public void onFailure(String uploadId, int serverResponseCode, String serverResponseMessage,String message) {
		// Progress at or above 100 means every byte was sent. A failure after that is handled as
		// completion: the activity closes and the subscribed-channel view opens.
		if(activity.uploadProgress >= 100){
			activity.uiHelper.setBusy(activity.thisActivity,false);
			AppCore.currentUploadId = 0;
			AppCore.isUploading = false;
			activity.thisActivity.finish();
			Intent intent;
			// appMode 8 routes to the gallery home; every other mode goes to the main home.
			if(AppSettings.appMode != 8){
				intent = new Intent(activity.thisActivity, HomeActivity.class);
			}
			else{
				intent = new Intent(activity.thisActivity, GalleryHomeActivity.class);
			}
			intent.putExtra("FragmentToPlace","SubscribedChannel");
			// CLEAR_TOP reuses an existing home instance and drops the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
		else{
			activity.uiHelper.showToast(activity.getString(R.string.toast_errorsubmit),1);
			activity.uiHelper.setBusy(activity.thisActivity,false);

			activity.findViewById(R.id.newk_upload).setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgress(String uploadId, long uploadedbytes, long totalBytes) {
		// Multiplying before dividing keeps precision in long arithmetic: 512 of 2048 bytes gives
		// 51200 / 2048 = 25. A totalBytes of 0 throws ArithmeticException.
		activity.uploadProgress = (int) (uploadedbytes * 100 / totalBytes);
		progress.setProgress(activity.uploadProgress);
		// At 100 the donut gives way to the indeterminate bar and the cancel button is hidden.
		if(activity.uploadProgress >= 100){
			activity.findViewById(R.id.newk_initialpbar).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.newk_cancelupload).setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		}
	}
}
