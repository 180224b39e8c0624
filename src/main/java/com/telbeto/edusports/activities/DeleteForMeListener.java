/*
 * Dialog button handler that deletes the chat screen's currently selected messages, reached
 * through the options listener that built the dialog.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class DeleteForMeListener implements DialogInterface.OnClickListener {
	final MessageOptionsClickListener owner;
	
	DeleteForMeListener(MessageOptionsClickListener listener){
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.kastChatActivity.deleteSelectedMessages();
	}
}
