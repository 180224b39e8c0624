/*
 * Drives the resend wait: each tick raises the shared counter and the progress bar, and when time
 * runs out the bar is filled and hidden and the resend button enabled.
 */
package com.telbeto.edusports.firebasesignin;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class ResendCountdownTimer extends CountDownTimer
{

	final FirebaseMobileVerification verification;

	/**
	 * One-element array shared with the activity as a mutable tick count.
	 */
	final int tickCounter[];
	final ProgressBar progressBar;
	final TextView resendButton;


	ResendCountdownTimer(FirebaseMobileVerification fmv, long millisInFuture, long countDownInterval, int[] counter, ProgressBar pb,TextView resend)
	{
		super(millisInFuture, countDownInterval);
		verification = fmv;
		tickCounter = counter;
		progressBar = pb;
		resendButton = resend;
	}
	
	@Override
	public void onTick(long millisUntilFinished)
	{
		tickCounter[0] = tickCounter[0] + 1;
		// Integer percentage over 30 expected ticks, e.g. tick 15 gives 15 * 100 / 30 = 50.
		progressBar.setProgress(tickCounter[0] * 100 / 30);
	}

	@Override
	public void onFinish()
	{
		tickCounter[0] = tickCounter[0] + 1;
		progressBar.setProgress(100);
		progressBar.setVisibility(View.GONE);
		resendButton.setEnabled(true);
	}
}
