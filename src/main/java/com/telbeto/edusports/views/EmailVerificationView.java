/*
 * A form for checking an e-mail address in two steps, each posting a JSON command through send()
 * and a MediaUploadTask. The send button checks the address format and requests a code; when the
 * server accepts, the code field and verify button are made visible. The verify button posts the
 * same address together with the typed code. A reply with status_value 1 on that second call marks
 * the address verified in the profile, the session and the preferences, then tells the listener.
 * Both calls read the address from the field when they are made, so an edit between them changes
 * what is verified.
 */
package com.telbeto.edusports.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail verification: the address is sent to the app server (AppEmailVerification), which mails
 * a code; the code is checked with AppEmailVerificationCodeValidation. A verified address is kept
 * in the profile and the host is told. Skip, where allowed, leaves like Back.
 */
public class EmailVerificationView extends LinearLayout {

    /** Told when the address was verified. */
    public interface VerificationCallback {
        /**
         * Only ever called with true, once the code check succeeds; a failed check or a network
         * error shows a toast and leaves the listener uncalled.
         */
        void onVerificationResult(boolean success);
    }

    /**
     * May stay null; every use is checked first.
     */
    private VerificationCallback callback;
    private final EditText emailField, codeField;
    /**
     * App-wide session shared with the rest of the app: it supplies the profile, the device id and
     * the toasts, and receives the verified flag.
     */
    private final NetworkChecker session = AppCore.AppState.session;

    public EmailVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.email_verification_view, this, true);
        emailField = findViewById(R.id.evv_email);
        codeField = findViewById(R.id.evv_code);
        // Pre-fills the address already in the profile, if there is one.
        if (session.profile.email != null) emailField.setText(session.profile.email);
        findViewById(R.id.evv_send).setOnClickListener(v -> sendAddress());
        findViewById(R.id.evv_verify).setOnClickListener(v -> sendCode());
        // Casts the context to Activity, so this view must be inflated inside an Activity.
        findViewById(R.id.evv_skip).setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
    }

    /**
     * Hides or shows Skip; GONE also frees its space in the vertical layout.
     */
    public void setCanskip(boolean canSkip) {
        findViewById(R.id.evv_skip).setVisibility(canSkip ? VISIBLE : GONE);
    }

    public void setCallBack(VerificationCallback callback) {
        this.callback = callback;
    }

    private String email() {
        return emailField.getText().toString().trim();
    }

    void sendAddress() {
        // A malformed address marks the field with an error and sends nothing.
        if (!Patterns.EMAIL_ADDRESS.matcher(email()).matches()) {
            emailField.setError(getContext().getString(R.string.ob_invalid_email));
            return;
        }
        // A null code makes send() build the address request and take the code-sent branch of the
        // reply.
        send("AppEmailVerification", null);
    }

    void sendCode() {
        String code = codeField.getText().toString().trim();
        // An empty or all-space code only raises a toast; no request is made.
        if (code.isEmpty()) {
            session.showToast(getContext().getString(R.string.toast_entervcode), Toast.LENGTH_SHORT);
            return;
        }
        send("AppEmailVerificationCodeValidation", code);
    }

    /** code: null for the address, else the code to check. */
    private void send(String command, final String code) {
        // Captured once and final, so the reply handler saves exactly the address that went out in
        // this request.
        final String email = email();
        try {
            JSONObject param = new JSONObject().put("deviceid", session.deviceId).put("email", email);
            if (code != null) param.put("vcode", code);
            String json = new JSONObject().put("_mob_command", command).put("MobParam", param).toString();
            new MediaUploadTask(getContext(), false, json, null, new ApiCallback() {
                public void onStart() { }

                public void onProgress(String tag, long done, long total) { }

                public void onSuccess(String tag, JSONObject reply, String body) {
                    // optInt returns 0 when status_value is absent, so a reply without it counts
                    // as refused; the server's status_text is shown, or the no-server text when
                    // that is missing.
                    if (reply.optInt("status_value") != 1) {
                        session.showToast(reply.optString("status_text", getContext().getString(R.string.toast_noserver)), Toast.LENGTH_LONG);
                    } else if (code == null) {
                        codeField.setVisibility(VISIBLE);
                        findViewById(R.id.evv_verify).setVisibility(VISIBLE);
                        session.showToast(getContext().getString(R.string.ob_email_code_sent), Toast.LENGTH_SHORT);
                    } else {
                        // Stores the address in the profile, the session flag and the
                        // "emailverified" preference before the listener runs, so the listener
                        // already sees the verified state.
                        session.profile.email = email;
                        session.profile.save();
                        session.emailVerified = true;
                        AppCore.prefs.edit().putBoolean("emailverified", true).apply();
                        session.showToast(getContext().getString(R.string.ob_email_verified), Toast.LENGTH_SHORT);
                        if (callback != null) callback.onVerificationResult(true);
                    }
                }

                // Transport failures all show the same no-server toast, whichever of the two steps
                // was running.
                public void onFailure(String tag, int status, String error, String body) {
                    session.showToast(getContext().getString(R.string.toast_noserver), Toast.LENGTH_LONG);
                }

                public void onCancelled() { }
            }).start();
        } catch (JSONException ignored) {
            // only string values
        }
    }
}
