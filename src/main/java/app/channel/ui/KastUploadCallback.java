/*
 * Reacts to the stages of a form submission sent through the API for the form list fragment.
 * onStart shows progress, onProgress records the upload percentage in defaultMediaIndex, and
 * onSuccess or onFailure close the progress and lock the form. The shared AppCore.activeSubmitId
 * and submitInProgress values are cleared whenever a submission is treated as finished. A failure
 * that arrives once defaultMediaIndex has reached 100 is handled like a success.
 */
package app.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

import app.channel.network.api.ApiCallback;

class KastUploadCallback implements ApiCallback {
    final FormListFragment fragment;
    final NetworkChecker messenger;

    KastUploadCallback(FormListFragment fragment, NetworkChecker messenger) {
        this.fragment = fragment;
        this.messenger = messenger;
    }

    @Override
    public void onSuccess(String apiName, JSONObject jsonObject, String where) {
        String toast = fragment.context.getResources().getString(R.string.kast_submit_dialog_msg);
        try {
            if(fragment.progressDialog!=null&&fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
            // A missing success key makes getBoolean throw. The catch then only hides progress and
            // falls through to the finishing steps below with the default toast.
            if (jsonObject.getBoolean("success")) {

                ChannelDatabase dbHelper = new ChannelDatabase(AppCore.AppState);
                // On success the pending record is marked with status 4, and the server's
                // status_text replaces the default toast when present.
                dbHelper.updateStatus(fragment.pendingValue,4);

                toast = jsonObject.optString("status_text",toast);
            } else {
                int status = jsonObject.getInt("status_value");
                // A status_value of -1 shows the server's own status_text, and any other value
                // shows the generic error toast. The early return keeps the form editable and
                // leaves the AppCore submit flags as they were.
                String msg =  status== -1?jsonObject.getString("status_text"): fragment.getString(R.string.toast_errorsubmit);
                messenger.showToast(msg, Toast.LENGTH_LONG);
                messenger.showProgress(fragment.getActivity(), false);
                fragment.clearTempImages();
                return;
            }
        } catch (Exception e) {
            messenger.showProgress(fragment.getActivity(), false);
        }

        messenger.showProgress(fragment.getActivity(), false);
        AppCore.activeSubmitId = 0;
        AppCore.submitInProgress = false;
        messenger.showToast(toast,Toast.LENGTH_LONG);

        ChannelDatabase dbHelper = new ChannelDatabase(fragment.context);
        dbHelper.clearSubmitState(0);

        fragment.rootView.findViewById(R.id.newk_mediaparent).setVisibility(View.GONE);
        fragment.clearMedia();

        fragment.formView.editable = false;
        fragment.formView.display(fragment.formId,false);
    }

    @Override
    public void onCancelled() {
        messenger.showToast(fragment.getString(R.string.toast_kastcancelled),Toast.LENGTH_LONG);
    }

    @Override
    public void onStart() {
        messenger.showProgress(fragment.getActivity(), true);
    }

    @Override
    public void onFailure(String apiName, int statusCode, String errorResponse, String where) {
        if(fragment.defaultMediaIndex >= 100) {
            if(fragment.progressDialog!=null&&fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
            messenger.showProgress(fragment.getActivity(), false);
            AppCore.activeSubmitId = 0;
            AppCore.submitInProgress = false;
            messenger.showToast(fragment.getString(R.string.kast_submit_dialog_msg),Toast.LENGTH_LONG);

            fragment.rootView.findViewById(R.id.newk_mediaparent).setVisibility(View.GONE);
            fragment.clearMedia();

            fragment.formView.editable = false;
            fragment.formView.display(fragment.formId,false);
        } else {
            try {
                messenger.showToast(fragment.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
                messenger.showProgress(fragment.getActivity(), false);
                fragment.rootView.findViewById(R.id.newk_upload).setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onProgress(String apiName, long processedSize, long totalSize) {
        // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. The multiply is done in
        // long, so ordinary sizes do not overflow, and a totalSize of 0 throws
        // ArithmeticException.
        fragment.defaultMediaIndex = (int)(processedSize * 100 / totalSize);
    }
}
