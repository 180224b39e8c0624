/*
 * Builds a phone registration form inside a given container and drives a two-step server exchange
 * with it. setup inflates the form, fills the country spinner from a string array and pre-fills
 * saved profile values; Register calls requestCode, which checks the fields and sends them, and a
 * successful reply reveals the code field and Verify button. verify then sends the typed code,
 * choosing its reply handler by whether the user has already confirmed; both requests share one
 * JSON envelope built in send. setup must run before either button path, since both read the
 * fields it looks up.
 */
package com.telbeto.edusports.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.channel.listeners.RefreshListener;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form put into a screen's container: name, country and mobile number are sent to the
 * app server (AppMobileVerification), which texts a code; the code is checked with
 * AppMobileVerificationCodeValidation (reply in VerifyResponseHandler, or in ResponseHandler once
 * the user confirmed the server's warning). The screen is told the result through its listener.
 */
public class SmsRegistrationForm {

    /** Told whether the number was verified. */
    interface VerifyListener {
        void onVerified(boolean verified);
    }

    final Context context;
    /**
     * Shared app state that supplies the device id, the saved profile and toast display.
     */
    final NetworkChecker notifier = AppCore.AppState.notifier;
    final VerifyListener verifyListener;
    String userId, mobileNumber, countryCode, userName, userEmail;
    private final View body;
    private final RefreshListener listener;
    private String[] phoneCodes;
    private EditText nameField, mobileField, codeField;
    private Spinner countrySpinner;

    public SmsRegistrationForm(Activity activity, View smsBody, RefreshListener listener) {
        this.context = activity;
        this.body = smsBody;
        this.listener = listener;
        // Verification results are routed to the screen's refresh listener.
        verifyListener = listener::onRefresh;
    }

    /** Builds the form in the container and wires its buttons. */
    public void setup() {
        // With attachToRoot true, inflate adds the form to the container and returns the container
        // itself, so form and body are the same view.
        View form = LayoutInflater.from(context).inflate(R.layout.sms_registration_form, (ViewGroup) body, true);
        nameField = form.findViewById(R.id.srf_name);
        mobileField = form.findViewById(R.id.srf_mobile);
        codeField = form.findViewById(R.id.srf_code);
        countrySpinner = form.findViewById(R.id.srf_country);
        String[] entries = context.getResources().getStringArray(R.array.countrycode);
        String[] names = new String[entries.length];
        phoneCodes = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // Strips the key prefixes and splits into at most three parts (code, phone code,
            // name), so a name with spaces stays whole: an entry "code=IN phoneCode=91 name=India"
            // becomes the label "India (+91)" and the phone code "91".
            String[] parts = entries[i].replace("code=", "").replace("phoneCode=", "").replace("name=", "").trim().split(" ", 3);
            phoneCodes[i] = parts[1];
            // With no name part, the first part is used as the label.
            names[i] = (parts.length > 2 ? parts[2] : parts[0]) + " (+" + parts[1] + ")";
        }
        countrySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        if (notifier.profile.name != null) nameField.setText(notifier.profile.name);
        if (notifier.profile.mobileNumber != null) mobileField.setText(notifier.profile.mobileNumber);
        form.findViewById(R.id.srf_register).setOnClickListener(v -> requestCode());
        form.findViewById(R.id.srf_verify).setOnClickListener(v -> verify(false));
    }

    /** Sends the number; on success the code field and Verify button are shown. */
    void requestCode() {
        userName = nameField.getText().toString().trim();
        mobileNumber = mobileField.getText().toString().trim();
        // An unselected spinner reports -1, so the first country is used then.
        countryCode = phoneCodes[Math.max(0, countrySpinner.getSelectedItemPosition())];
        userEmail = notifier.profile.email;
        if (userName.isEmpty() || mobileNumber.isEmpty()) {
            (userName.isEmpty() ? nameField : mobileField).setError(context.getString(R.string.mandotory));
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("deviceid", notifier.deviceId).put("ccode", countryCode).put("mobile", mobileNumber)
                    .put("name", userName).put("issixdigitotp", 1);
            send("AppMobileVerification", param, new ApiCallback() {
                public void onStart() { }

                public void onProgress(String tag, long done, long total) { }

                public void onSuccess(String tag, JSONObject reply, String text) {
                    // A status_value of 1 means the code was sent; the reply's userid is kept,
                    // falling back to the current user id.
                    if (reply.optInt("status_value") == 1) {
                        userId = reply.optString("userid", notifier.currentUserId);
                        // Looked up through the container, so these are the views setup inflated.
                        body.findViewById(R.id.srf_code).setVisibility(View.VISIBLE);
                        body.findViewById(R.id.srf_verify).setVisibility(View.VISIBLE);
                        notifier.showToast(context.getString(R.string.ob_code_sent), Toast.LENGTH_SHORT);
                    } else {
                        // Any other status shows the server's own status_text.
                        notifier.showToast(reply.optString("status_text"), Toast.LENGTH_LONG);
                    }
                }

                public void onFailure(String tag, int status, String error, String text) {
                    // A transport failure gets the fixed no-code message instead.
                    notifier.showToast(context.getString(R.string.toast_smsnocode), Toast.LENGTH_LONG);
                }

                public void onCancelled() { }
            });
        } catch (JSONException ignored) {
            // only string and number values
        }
    }

    /** Checks the typed code; confirmed: the user accepted the server's warning about the number. */
    void verify(boolean confirmed) {
        String code = codeField.getText().toString().trim();
        if (code.isEmpty()) {
            notifier.showToast(context.getString(R.string.toast_entervcode), Toast.LENGTH_SHORT);
            return;
        }
        try {
            JSONObject param = new JSONObject().put("deviceid", notifier.deviceId).put("vcode", code);
            if (confirmed) param.put("confirmed", 1);
            // A confirmed resend goes to ResponseHandler and a first attempt to
            // VerifyResponseHandler; both get this form.
            send("AppMobileVerificationCodeValidation", param, confirmed ? new ResponseHandler(this) : new VerifyResponseHandler(this));
        } catch (JSONException ignored) {
            // only string values
        }
    }

    /** Yes on the server's warning: the code is sent again as confirmed. */
    void continueVerification() {
        verify(true);
    }

    private void send(String command, JSONObject param, ApiCallback callback) throws JSONException {
        // Every request wraps its parameters as {"_mob_command": command, "MobParam": param} and
        // is started through a new MediaUploadTask.
        String json = new JSONObject().put("_mob_command", command).put("MobParam", param).toString();
        new MediaUploadTask(context, false, json, null, callback).start();
    }
}
