/*
 * Asks for the texted code in a dialog that cannot be cancelled by back or outside taps, and posts
 * it to the server with the device id. The callback gets (true, null) only on a status_value of 1.
 * In that case the action is logged, the user is saved, the number is marked verified and a toast
 * is shown, in that order. A rejected code or a failed request gives false with a message.
 * Pressing Cancel closes the dialog without calling the callback.
 */
package app.intro.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a registration whose number the server accepted and texted a code to: asks for
 * the code, has the server check it (AppMobileVerificationCodeValidation) and, when it is right,
 * keeps the user and marks the number verified. The caller gets the result.
 */
public class SmsVerificationSender {

    /**
     * error is null only when wasVerified is true. Otherwise it holds the server's status_text or
     * the generic no-server text.
     */
    public interface VerificationCallback {
        void onResult(boolean wasVerified, String error);
    }

    /**
     * These details are written to the database only after the server accepts the code.
     */
    private final String fullName, firstName, lastName, countryCode, mobile;
    private final VerificationCallback callback;

    public SmsVerificationSender(String fullName, String firstName, String lastName, String countryCode, String mobile,
                                 VerificationCallback callback) {
        this.fullName = fullName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.callback = callback;
    }

    /** Shows the code dialog on the activity. */
    public void send(final Activity activity) {
        final EditText codeField = new EditText(activity);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setHint(R.string.ob_code);
        new AlertDialog.Builder(activity).setTitle(R.string.ob_code_sent).setView(codeField).setCancelable(false)
                .setPositiveButton(R.string.ob_verify, (dialog, which) -> validate(activity, codeField.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null).show();
    }

    void validate(final Activity activity, String code) {
        try {
            // The body sent is
            // {"_mob_command":"AppMobileVerificationCodeValidation","MobParam":{"deviceid":…,"vcode":…}}.
            JSONObject param = new JSONObject().put("deviceid", AppCore.AppState.viewUtils.deviceId).put("vcode", code);
            String json = new JSONObject().put("_mob_command", "AppMobileVerificationCodeValidation").put("MobParam", param).toString();
            new MediaUploadTask(activity, false, json, null, new ApiCallback() {
                public void onStart() { }

                public void onProgress(String tag, long done, long total) { }

                public void onSuccess(String tag, JSONObject reply, String body) {
                    // optInt gives 0 for a missing status_value, so a reply without it counts as a
                    // rejection.
                    if (reply.optInt("status_value") != 1) {
                        callback.onResult(false, reply.optString("status_text", activity.getString(R.string.toast_noserver)));
                        return;
                    }
                    Bundle action = new Bundle();
                    action.putString("actioncode", "012");
                    action.putLong("actiontid", 0L);
                    action.putInt("actionttype", 0);
                    ChannelDatabase db = new ChannelDatabase(activity);
                    // The action is logged before the user is saved and the number is marked
                    // verified.
                    db.logAction(action);
                    db.saveUser(fullName, mobile, countryCode, firstName, lastName);
                    AppCore.AppState.viewUtils.markVerified();
                    AppCore.AppState.viewUtils.showToast(activity.getString(R.string.toast_numbervfied), Toast.LENGTH_SHORT);
                    callback.onResult(true, null);
                }

                public void onFailure(String tag, int status, String error, String body) {
                    // A transport failure always reports the generic no-server text; status and
                    // body are not shown.
                    callback.onResult(false, activity.getString(R.string.toast_noserver));
                }

                public void onCancelled() { }
            }).start();
        } catch (JSONException ignored) {
            // only string values
        }
    }
}
