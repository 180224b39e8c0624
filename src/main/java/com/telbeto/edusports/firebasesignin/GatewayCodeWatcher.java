/*
 * Watches the code field and posts a SubmitGatewayCodeRunnable to the main looper whenever the
 * text is exactly six characters long, handing over this watcher so the runnable can reach the
 * shared verification screen.
 */
package com.telbeto.edusports.firebasesignin;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/** Submits the code texted by the server's SMS gateway once its six digits are typed. */
class GatewayCodeWatcher implements TextWatcher {
    final FirebaseMobileVerification verification;

    GatewayCodeWatcher(FirebaseMobileVerification fmv) {
        verification = fmv;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Posting defers the submit until this callback has returned. A seventh typed character,
        // or deleting one, moves the length off six, so nothing is posted.
        if (s.length() == 6) new Handler(Looper.getMainLooper()).post(new SubmitGatewayCodeRunnable(this));
    }
}
