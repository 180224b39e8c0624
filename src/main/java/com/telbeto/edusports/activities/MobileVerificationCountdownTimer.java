/*
 * Drives the resend-code progress bar. Each tick bumps a shared counter and sets progress to
 * counter*100/30, and on finish the bar is set full, hidden, and the resend text is enabled.
 */
package com.telbeto.edusports.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class MobileVerificationCountdownTimer extends CountDownTimer {
    final MobileVerification verification;
    /**
     * A one-element array, so the caller and this timer read and update the same count.
     */
    final int[] counter;
    final ProgressBar progressBar;
    final TextView resendText;

    MobileVerificationCountdownTimer(MobileVerification verification, long millisInFuture, long countDownInterval, int[] counter, ProgressBar progressBar, TextView resendText) {
        super(millisInFuture, countDownInterval);
        this.verification = verification;
        this.counter = counter;
        this.progressBar = progressBar;
        this.resendText = resendText;
    }
        @Override
        public void onFinish() {
            counter[0]++;
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            resendText.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counter[0]++;
            // After 15 ticks progress is 15*100/30 = 50. The division is integer, so a single tick
            // gives 3.
            progressBar.setProgress(counter[0] * 100 / 30);
        }
}
