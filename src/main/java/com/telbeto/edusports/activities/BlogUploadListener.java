/*
 * Receives the upload callbacks for a blog post and drives BlogComposeActivity's upload UI from
 * them. onStart shows the donut, onProgress stores a 0–100 percentage in the activity's
 * uploadProgress, and onSuccess or onFailure ends the loading state. In onFailure, that stored
 * percentage decides whether the upload counts as finished, which clears AppCore's submit markers
 * and returns to the subscribed-channel screen. A successful response instead ends in a
 * non-cancelable confirmation dialog.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.views.LKDonutProgress;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

/**
 * Listens for upload progress and completion events during blog composition.
 *
 * Updates the upload progress bar and opens the subscribed channels screen
 * once the upload reaches 100%.
 */
class BlogUploadListener implements ApiCallback {
    /**
     * Owning compose screen, whose uiHelper, views and uploadProgress every callback uses.
     */
    final BlogComposeActivity activity;
    final LKDonutProgress progress;

    BlogUploadListener(BlogComposeActivity activity, LKDonutProgress progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void onSuccess(String url, final JSONObject json, String content) {
        // Default dialog text, replaced by the response's StatusText when success is true.
        String msg = activity.getApplicationContext().getResources().getString(R.string.kast_submit_dialog_msg);
        try {
            // A missing success key or a null json ends up in the catch below.
            Boolean success = json.getBoolean("success");
            if (!success) {
                // For status_value -1 the response's own status_text is shown; any other value
                // shows the generic submit error.
                final int statusVal = json.getInt("status_value");
                if (statusVal == -1) {
                    activity.uiHelper.showToast(json.getString("status_text"), Toast.LENGTH_LONG);
                } else {
                    activity.uiHelper.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
                }
                activity.uiHelper.setLoading(activity, false);
                activity.findViewById(R.id.newb_upload).setVisibility(View.GONE);
                // Returns before the submit markers are cleared or the dialog is shown, so
                // AppCore.isSubmitting keeps its value on this path.
                activity.resetState();
                return;
            }
            msg = json.optString("StatusText", msg);
        } catch (Exception ignored) {
            // A parse error still falls through to clear the markers and show the dialog with the
            // default message.
            activity.uiHelper.setLoading(activity, false);
            activity.findViewById(R.id.newb_upload).setVisibility(View.GONE);
        }
        activity.uiHelper.setLoading(activity, false);
        // These shared submit markers are cleared only here and on the 100% path of onFailure.
        AppCore.submitStartTime = 0;
        AppCore.isSubmitting = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        builder.setMessage(msg);
        builder.setTitle(R.string.kast_submit_dialog_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.nw_ok, new QuitDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCancelled() {
        // Cancellation hides the upload panel but leaves the loading state and the submit markers
        // as they were.
        activity.findViewById(R.id.newb_upload).setVisibility(View.GONE);
        activity.uiHelper.showToast(activity.getString(R.string.toast_kastcancelled), Toast.LENGTH_LONG);
    }

    @Override
    public void onStart() {
        activity.uiHelper.setLoading(activity, true);
        activity.findViewById(R.id.newb_initialpbar).setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progress.setMax(100);
    }

    @Override
    public void onFailure(String drawablePath, int id, String message, String path) {
        // A failure arriving after progress reached 100 is handled as a finished upload: the
        // screen closes and the home screen opens on the subscribed-channel fragment.
        if (activity.uploadProgress >= 100) {
            activity.uiHelper.setLoading(activity, false);
            AppCore.submitStartTime = 0;
            AppCore.isSubmitting = false;
            activity.finish();
            // appType 8 routes to GalleryHomeActivity; every other type routes to HomeActivity.
            Intent channelIntent = AppSettings.appType != 8
                    ? new Intent(activity, HomeActivity.class)
                    : new Intent(activity, GalleryHomeActivity.class);
            channelIntent.putExtra("FragmentToPlace", "SubscribedChannel");
            channelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(channelIntent);
        } else {
            activity.uiHelper.showToast(activity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
            activity.uiHelper.setLoading(activity, false);
            activity.findViewById(R.id.newb_upload).setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(String url, long current, long total) {
        // Multiplies in long before dividing, e.g. current 512 of total 2048 gives 51200 / 2048 =
        // 25; a total of 0 throws ArithmeticException.
        activity.uploadProgress = (int)((current * 100) / total);
        progress.setProgress(activity.uploadProgress);
        // At 100 the donut and cancel button give way to the indeterminate bar until onSuccess or
        // onFailure arrives.
        if (activity.uploadProgress >= 100) {
            activity.findViewById(R.id.newb_initialpbar).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.newb_cancelupload).setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }
}
