/*
 * Handles the HTTP callbacks of a profile photo upload for SettingProfileActivity, driving its
 * progress ring and loading state. onStart swaps the initial spinner for the donut progress view.
 * onProgress writes a percentage into the activity's shared uploadProgress field, and at 100
 * switches back to the spinner. onSuccess parses the JSON reply, downloads the returned image to
 * the local profile photo file and reloads it. onFailure and the error paths end loading and hide
 * the upload panel.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.views.LKDonutProgress;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class ProfilePhotoUploadHandler extends AsyncHttpResponseHandler {

    private final SettingProfileActivity settingProfileActivity;
    private final LKDonutProgress progressView;

    ProfilePhotoUploadHandler(SettingProfileActivity settingProfileActivity, LKDonutProgress progressView) {
        super();
        this.settingProfileActivity = settingProfileActivity;
        this.progressView = progressView;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Below 100 an error toast is shown first; once the progress has reached 100, a failure
        // only ends loading and hides the upload panel.
        if (settingProfileActivity.uploadProgress < 100) {
            settingProfileActivity.uiHelper.showToast(settingProfileActivity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
            settingProfileActivity.uiHelper.setLoading(settingProfileActivity.activityContext, false);
            settingProfileActivity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
        } else {
            settingProfileActivity.uiHelper.setLoading(settingProfileActivity.activityContext, false);
            settingProfileActivity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
        }

    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        // The multiplication is done in long arithmetic before the cast; for example, 350000 of
        // 700000 bytes gives 35000000 / 700000 = 50.
        settingProfileActivity.uploadProgress = (int) ((bytesWritten * 100) / totalSize);
        progressView.setProgress(settingProfileActivity.uploadProgress);
        // At 100 the ring and the cancel button give way to the indeterminate spinner while the
        // response is awaited.
        if (settingProfileActivity.uploadProgress >= 100) {
            settingProfileActivity.findViewById(R.id.profile_initialpbar).setVisibility(View.VISIBLE);
            settingProfileActivity.findViewById(R.id.profile_cancelupload).setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        settingProfileActivity.uiHelper.setLoading(settingProfileActivity.activityContext, true);
        settingProfileActivity.findViewById(R.id.profile_initialpbar).setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // A maximum of 100 matches the percentage scale that onProgress writes.
        progressView.setMax(100);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            String responseString = new String(response, "UTF-8");
            JSONObject jsonObject = new JSONObject(responseString);
            // A StatusValue of 1 means the upload was accepted; Data then holds the source that is
            // handed to downloadToFile.
            if (jsonObject.getInt("StatusValue") == 1) {
                String imageResponse = jsonObject.getString("Data");
                ChannelDatabase channelDatabase = new ChannelDatabase(settingProfileActivity.activityContext);
                // This is the same path the avatar viewer opens, so the viewer shows whatever is
                // written here.
                String photoPath = settingProfileActivity.getFilesDir() + "/LK/profile/pphoto.jpeg";
                channelDatabase.downloadToFile(imageResponse, photoPath);
                settingProfileActivity.uiHelper.reloadProfile();
                settingProfileActivity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
                settingProfileActivity.loadProfilePhoto();
            } else {
                settingProfileActivity.uiHelper.showToast(settingProfileActivity.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
                settingProfileActivity.uiHelper.setLoading(settingProfileActivity.activityContext, false);
                settingProfileActivity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
            }
        } catch (Exception error) {
            settingProfileActivity.uiHelper.setLoading(settingProfileActivity.activityContext, false);
            settingProfileActivity.findViewById(R.id.profile_upload).setVisibility(View.GONE);
        }
        // These steps run after both the success and the error paths, so loading ends and the
        // set-photo prompt gives way to the extra profile section whatever the outcome.
        settingProfileActivity.uiHelper.setLoading(settingProfileActivity.activityContext, false);
        settingProfileActivity.findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);
        settingProfileActivity.findViewById(R.id.a_setting_profile_extra).setVisibility(View.VISIBLE);
    }
}
