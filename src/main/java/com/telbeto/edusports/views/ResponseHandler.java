/*
 * Handles the server reply to an SmsRegistrationForm verification call. A status_value of 1 stores
 * action code 012 and the form's profile fields, then dismisses the notifier and shows the
 * verified toast. It may start a background sync, and finally tells verifyListener it succeeded.
 * Any other status shows status_text, while unparsable replies and network failures show the
 * no-server toast.
 */
package com.telbeto.edusports.views;

import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import app.channel.network.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler implements ApiCallback
{
    final SmsRegistrationForm owner;
    ResponseHandler(SmsRegistrationForm chatf)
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
            // getInt throws JSONException when status_value is missing or not numeric, which lands
            // in the catch below.
            if(response.getInt("status_value") == 1)
            {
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
                // The background sync is skipped only when config_appcode equals one fixed code.
                if(!owner.context.getString(R.string.config_appcode).equals("LIMEKAST"))
                {
                    // The sync runs on a new plain thread, off the caller's thread; SyncRunnable
                    // reaches the context through this handler's owner.
                    Runnable runnable = new SyncRunnable(this);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
                // Called right after the thread starts, without waiting for the sync.
                owner.verifyListener.onVerified(true);
            }
            else
            {
                AppCore.AppState.notifier.showToast(response.optString("status_text"),Toast.LENGTH_SHORT);
            }
        }catch(JSONException e)
        {
            owner.notifier.showToast(owner.context.getString(R.string.toast_noserver),Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFailure(String errorid, int errorcode, String errordesc, String path) {
        owner.notifier.showToast(owner.context.getString(R.string.toast_noserver),Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onProgress(String tag, long currentsize, long totalbytes) {

    }


}
