/*
 * Responds to the progress and outcome of a profile upload started by ProfileActivity, updating
 * that activity's dialog, upload progress and form. onProgress records the upload percentage, and
 * onFailure reads it to decide whether to show an error toast. onSuccess and onFailure both
 * dismiss and clear activity.progressDialog, so it must be set before either of them runs.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

class ProfileSubmitCallback implements ApiCallback
{
    final ProfileActivity activity;

    ProfileSubmitCallback(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart()
    {
        AppCore.AppState.viewUtils.showProgress(activity, true);
    }

    @Override
    public void onSuccess(String entityId, JSONObject response, String responseNonce) {
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
        activity.photo = null;

        try
        {
            // Status 1 stores the returned data as the profile photo file and refreshes the
            // profile. Status -1 shows the server's status_text, and any other value shows a
            // generic error; both of those reopen the form and return early.
            if(response.getInt("status_value") == 1)
            {
                new ChannelDatabase(AppCore.AppState).saveImage(response.getString("data"), activity.getFilesDir() + "/LK/profile/pphoto.jpeg");
                AppCore.AppState.viewUtils.reloadProfile();
                activity.loadProfileImage();
                activity.refreshProfile();
            }
            else {
                if (response.getInt("status_value") == -1) {
                    AppCore.AppState.viewUtils.showToast(response.getString("status_text"), 1);
                }
                else {
                    AppCore.AppState.viewUtils.showToast(activity.getString(R.string.toast_errorsubmit), 1);
                }
                AppCore.AppState.viewUtils.showProgress(activity, false);
                activity.showProfileForm(true);
                return;
            }
        }
        catch(Exception ex) {
            AppCore.AppState.viewUtils.showProgress(activity, false);
            activity.showProfileForm(true);
        }
        // Reached on status 1 and after an exception; in both cases the photo-setting control is
        // hidden.
        AppCore.AppState.viewUtils.showProgress(activity, false);
        activity.findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String entityId, int errorCode, String errorText, String transactionId) {
        activity.progressDialog.dismiss();
        activity.progressDialog = null;

        // An upload that reached 100 percent gets no toast, only the form back.
        if(activity.uploadProgress >= 100) {
            AppCore.AppState.viewUtils.showProgress(activity, false);
        }
        else {
            AppCore.AppState.viewUtils.showToast(activity.getString(R.string.toast_errorsubmit), 1);
            AppCore.AppState.viewUtils.showProgress(activity, false);
        }
        activity.showProfileForm(true);
    }

    @Override
    public void onProgress(String entityId, long bytesCurrent, long bytesTotal) 
	{
       // bytesTotal must be non-zero. Multiplying before dividing keeps the integer result from
       // dropping to 0; for example, 512 of 2048 bytes gives 25.
       activity.uploadProgress = (int)((bytesCurrent * 100) / bytesTotal);
    }

    @Override
    public void onCancelled() {}
}
