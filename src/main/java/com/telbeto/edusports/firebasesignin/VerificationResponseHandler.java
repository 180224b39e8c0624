/*
 * Handles server replies to gateway code and confirmation requests. A status_value of 1 logs an
 * action, saves the user's details, marks the device verified and finishes the screen through
 * finishVerification; any other status shows the server's status_text and leaves the screen open.
 * A reply without a numeric status_value, or a failed request, shows a no-server toast and calls
 * finishVerification(false), which keeps the screen open.
 */
package com.telbeto.edusports.firebasesignin;

import android.os.Bundle;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import app.channel.network.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VerificationResponseHandler implements ApiCallback
{
	final FirebaseMobileVerification verification;

	VerificationResponseHandler(FirebaseMobileVerification fmv)
	{
		verification = fmv;
	}

	@Override
	public void onStart() { }

	@Override
	public void onProgress(String r, long percent, long downloadedLength) { }

	@Override
	public void onCancelled()
	{
	}

	@Override
	public void onSuccess(String api, JSONObject response, String errorMessage)
	{
		try
		{
			// getInt throws when status_value is missing or not numeric, which leads to the catch
			// block.
			int mstatus_value = response.getInt("status_value");
			if (mstatus_value == 1)
			{
				Bundle sparam = new Bundle();
				sparam.putString("actioncode", "012");
				sparam.putLong("actiontid", 0);
				sparam.putInt("actionttype", 0);
				new ChannelDatabase(verification.activity).logAction(sparam);
				// All three name fields are saved whatever nameFormat is, along with the trimmed
				// mobile and the selected phone code.
				new ChannelDatabase(verification.activity).saveUser(verification.nameField.getText().toString().trim(), verification.mobileField.getText().toString().trim(), verification.countryCode, verification.firstNameField.getText().toString().trim(), verification.lastNameField.getText().toString().trim());
				AppCore.AppState.checker.markVerified();
				AppCore.AppState.checker.showToast(verification.activity.getString(R.string.toast_numbervfied), 0);
				verification.finishVerification(true);
				// The background sync is skipped when config_appcode is LIMEKAST.
				if (!verification.activity.getString(R.string.config_appcode).equals("LIMEKAST"))
					new Thread(new VerifiedRunnable(this)).start();
			}
			else
			{
				String mstatus_text = response.optString("status_text");
				AppCore.AppState.checker.showToast(mstatus_text, 0);
			}
		}
		catch (JSONException ignored)
		{
			verification.toast.showToast(verification.activity.getString(R.string.toast_noserver), 1);
			verification.finishVerification (false);
		}
	}

	@Override
	public void onFailure(String r, int statusCode, String errorResponse, String errorMessage)
	{
		verification.toast.showToast(verification.activity.getString(R.string.toast_noserver), 1);
		verification.finishVerification (false);
	}
}
