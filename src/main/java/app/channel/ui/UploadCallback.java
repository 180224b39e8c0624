/*
 * Handles the result of the contact fragment's form upload. A status_value of 1 marks the form
 * sent locally, records an action, updates the message status and reloads the form; any other
 * value only shows the server's status_text. onProgress keeps the fragment's uploadProgress
 * percentage, and onFailure uses it to pick its toast.
 */
package app.channel.ui;

import android.os.Bundle;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONObject;

class UploadCallback implements ApiCallback
    {
 final ContactFragment host;
 final String message;

 UploadCallback(ContactFragment host, String message)
 {
  this.host=host;
  this.message=message;
 }

 @Override
 public void onStart()
 {

 }

 @Override
 public void onCancelled()
 {

 }

 @Override
 public void onSuccess(String requestId, JSONObject response, String error)
 {
  try
  {

   // Dismissed first, so the dialog closes whatever the response holds; the success path dismisses
   // it again after the reload.
   ContactFragment.dismissProgress();
   if(response.getInt("status_value")==1)
   {
    // State Update
    host.dataHelper.saveFormDraft(host.kastId,host.fieldXmlTemplate,false);
    host.dataHelper.updateStatus(host.kastId,4);

    Bundle bundle=new Bundle();
    bundle.putString("actioncode","016");
    bundle.putLong("actiontid",host.kastServerId);
    bundle.putInt("actionttype",2);
    ChannelDatabase db=new ChannelDatabase(AppCore.state);
    db.insertAction(bundle);

    // An empty message skips the second status update.
    if (!message.isEmpty()) {
     // save in DB
     new ChannelDatabase(AppCore.state).updateStatus(message, 4);
    }

    // Show toast
    host.deviceHelper.showToast(response.getString("status_text"),1);

    host.loadForm(false);
    ContactFragment.dismissProgress();
   }
   else
   {
    host.deviceHelper.showToast(response.getString("status_text"),1);
   }

  }
  catch(Exception e)
  {
   // A screen closed during the upload gets no message and no reload.
   if(host.isAdded())
   {
    host.deviceHelper.showToast(host.getString(R.string.error_went_wrong),1);
    host.uploadProgress = 0;
    host.loadForm(false);
    ContactFragment.dismissProgress();
   }
  }
 }

 @Override
 public void onFailure(String requestId, int code, String type, String error)
 {
  ContactFragment.dismissProgress();
  // At 100 or more the upload had sent every byte before failing, and a different toast is shown
  // than for an early failure.
  if (host.uploadProgress >= 100)
   host.deviceHelper.showToast(host.getString(R.string.kast_submit_dialog_msg),1);
  else
   host.deviceHelper.showToast(host.getString(R.string.error_went_wrong),1);


  host.uploadProgress = 0;

  host.loadForm(false);
  ContactFragment.dismissProgress();

 }

 @Override
 public void onProgress(String requestId, long startOffset, long endOffset)
 {
  // E.g. 2097152 of 8388608 bytes gives 100 * 2097152 / 8388608 = 25; the math stays in long until
  // the cast.
  host.uploadProgress = (int) (100 * startOffset / endOffset);
 }
}
