/*
 * On confirmation, sends a gallery sync request carrying the device id through the settings
 * screen's sync client. It then shows a progress dialog that closes itself after five seconds.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

class GallerySyncDialogListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener owner;
	
	GallerySyncDialogListener(SettingItemClickListener listener){
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The type 80 in the XML body matches the type argument given to sendMessage.
		String xml = "<lkkast><mtype>80</mtype><deviceid>"+owner.settingActivity.syncClient.deviceId+"</deviceid></lkkast>";
		owner.settingActivity.syncClient.sendMessage(xml, 80, "CHANNEL_GALLERY_SYNC", true, "");
		final ProgressDialog progressDialog = ProgressDialog.show(owner.settingActivity, "", "Loading. Please wait...", true);
     	 new Handler().postDelayed(new ProgressDismissTask(this, progressDialog), 5000);
	}
 }
