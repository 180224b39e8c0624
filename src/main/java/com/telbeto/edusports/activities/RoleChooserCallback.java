/*
 * Handles the server reply to a request that selects one role id. On success with status_value 1,
 * it records the role and its form id in the shared role selection, saves them, logs an event,
 * notifies the controller and closes the chooser. Any other reply, or a failure, makes the chooser
 * views visible again and shows a toast.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import lib.common.app.model.AppRole;
import com.app.shared.models.RoleSelection;
import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

class RoleChooserCallback implements ApiCallback {
    final long roleId;
    final UserAppRoleChooserActivity activity;

    RoleChooserCallback(UserAppRoleChooserActivity activity, long roleId) {
        super();
        this.activity = activity;
        this.roleId = roleId;
    }

    /**
     * With exactly one role, the list stays hidden and a network message is shown instead;
     * otherwise the list is shown again so another choice can be made. The failure message is
     * shown as a toast in both cases.
     */
    public void onFailure(String tag, int code, String message, String response) {
        if (this.activity.roles != null && this.activity.roles.size() == 1) {
            this.activity.roleList.setVisibility(View.GONE);
            this.activity.contentView.setVisibility(View.VISIBLE);
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.messageText.setVisibility(View.VISIBLE);
            this.activity.messageText.setText(R.string.check_network);
        } else {
            this.activity.roleList.setVisibility(View.VISIBLE);
            this.activity.contentView.setVisibility(View.VISIBLE);
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.messageText.setVisibility(View.GONE);
        }

        AppCore.instance.controller.showToast(message, 0);
    }

    public void onSuccess(String tag, JSONObject response, String raw) {
        // A missing status_value counts as 0 and takes the rejection branch.
        if (response.optInt("status_value", 0) == 1) {
            AppCore.instance.controller.roleSelection.roleId = this.roleId;

            // If no role matches, roleId is still saved, but the form id and the activity result
            // stay unchanged.
            for (AppRole role : this.activity.roles) {
                if (role.id == this.roleId) {
                    RoleSelection selection = AppCore.instance.controller.roleSelection;
                    // The assignment copies the role's form id into the selection before the test.
                    // A form id of 0 sets result -1 (RESULT_OK) with formId 0 in the intent. Any
                    // other id only marks formPending and sets no result.
                    if ((selection.formId = role.formId) == 0L) {
                        Intent intent = new Intent();
                        intent.putExtra("formId", role.formId);
                        this.activity.setResult(-1, intent);
                    } else {
                        selection.formPending = true;
                    }
                    break;
                }
            }

            AppCore.instance.controller.roleSelection.save();
            (new ChannelDatabase(AppCore.instance)).saveSelectedRole(this.roleId);
            // A FromPending extra in the launching intent sets the controller's fromPending flag.
            if (this.activity.getIntent().getBooleanExtra("FromPending", false)) {
                AppCore.instance.controller.fromPending = true;
            }

            (new AppEventLogger(this.activity)).log("F");
            AppCore.instance.controller.onRoleChanged();
            // finish comes last, after the result has been set and the controller notified, so the
            // caller receives the result.
            this.activity.finish();
        } else {
            this.activity.roleList.setVisibility(View.VISIBLE);
            this.activity.contentView.setVisibility(View.VISIBLE);
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.messageText.setVisibility(View.GONE);
            // The server's status_text is shown when it is present; otherwise a generic message is
            // shown.
            if (response.optString("status_text").isEmpty()) {
                AppCore.instance.controller.showToast("Something went wrong", 0);
            } else {
                AppCore.instance.controller.showToast(response.optString("status_text"), 0);
            }
        }

    }

    /**
     * Start, cancel and progress events need no handling here.
     */
    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onProgress(String tag, long current, long total) {
    }
}
