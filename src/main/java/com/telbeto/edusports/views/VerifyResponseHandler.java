/*
 * Handles the server reply to the verification request from an SmsRegistrationForm and reports the
 * outcome through the form's verifyListener and the app notifier. Success writes to local storage
 * on the calling thread and hands sync to a new thread. A status of 2 hands the decision to the
 * user through a modal dialog whose Yes button calls back into the form's continueVerification.
 * Parse errors and network failures both end in onVerified(false).
 */
package com.telbeto.edusports.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import app.channel.network.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the verification response for SmsRegistrationForm. status_value 1 records the action, saves the
 * profile and reports success. 2 shows a confirmation dialog, and anything else shows status_text.
 */
class VerifyResponseHandler implements ApiCallback
{
    final SmsRegistrationForm owner;
    VerifyResponseHandler(SmsRegistrationForm chatf)
    {
        owner = chatf;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String tag, JSONObject response,String trans) {
        try
        {
            // getInt throws JSONException when the key is missing or not an int, which reaches the
            // catch and reports failure.
            if(response.getInt("status_value") == 1)
            {
                // Action code 012 is stored with tid 0 and type 0 before the profile is saved.
                Bundle args = new Bundle();
                args.putString("actioncode","012");
                args.putLong("actiontid",0L);
                args.putInt("actionttype",0);
                ChannelDatabase db = new ChannelDatabase(owner.context);
                db.insertAction(args);
                db = new ChannelDatabase(owner.context);
                db.saveProfile(owner.userId,owner.mobileNumber,owner.countryCode,owner.userName,owner.userEmail);
                AppCore.AppState.notifier.dismiss();
                AppCore.AppState.notifier.showToast(owner.context.getString(R.string.toast_numbervfied),Toast.LENGTH_SHORT);
                if(!owner.context.getString(R.string.config_appcode).equals("LIMEKAST"))
                {
                    // SyncRunnable takes a ResponseHandler, so a new one wrapping the same form is
                    // built only to carry its context.
                    Runnable runnable = new SyncRunnable(new ResponseHandler(owner));
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
                // Called right after the sync thread starts, without waiting for it.
                owner.verifyListener.onVerified(true);
            }
            else if((response.getInt("status_value") ==2))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.context,R.style.MyAlertDialogStyle);
                // Not cancelable, so back or outside taps can't close it; only Yes or No ends the
                // dialog.
                builder.setCancelable(false);
                builder.setTitle("WARNING !");
                builder.setMessage(response.optString("popup_data"));
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setPositiveButton("Yes", new ConfirmClickListener(this));
                builder.setNegativeButton("No", new CancelClickListener(this));
                builder.create().show();
            }
            else
            {
                // This path shows status_text but does not call verifyListener.
                AppCore.AppState.notifier.showToast(response.optString("status_text"),Toast.LENGTH_SHORT);
            }
        }catch(JSONException e)
        {
            owner.notifier.showToast(owner.context.getString(R.string.toast_noserver),Toast.LENGTH_LONG);
            owner.verifyListener.onVerified(false);
        }
    }

    @Override
    public void onFailure(String errorid, int errorcode, String errordesc, String path) {
        owner.notifier.showToast(owner.context.getString(R.string.toast_noserver),Toast.LENGTH_LONG);
        // Network failures report onVerified(false) after the no-server toast, the same as a parse
        // error in onSuccess.
        owner.verifyListener.onVerified(false);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onProgress(String tag, long currentsize, long totalbytes) {

    }


}
