package com.telbeto.edusports.activities;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

class MessageOptionsClickListener implements View.OnClickListener {
	final KastChatActivity kastChatActivity;
	
	MessageOptionsClickListener(KastChatActivity kastChat){
		kastChatActivity = kastChat;
	}

	@Override
	public void onClick(View editor) {
		// Nothing happens when no messages are selected. All checks below use only the first
		// selected message.
		if(kastChatActivity.selectedMessages != null){
		ChannelDatabase cdb=new ChannelDatabase(AppCore.AppState);
		int counter=	cdb.getMessageCount(kastChatActivity.selectedMessages[0].id);
		AlertDialog.Builder builder = new AlertDialog.Builder(kastChatActivity, R.style.MyAlertDialogStyle);
		builder.setTitle("Delete?");
		builder.setMessage("Are you sure you want to delete ?");
		builder.setNegativeButton("Cancel", null);
		
		
		// "Delete for everyone" is offered only when all of these hold: the config flag is "1",
		// the count is 0, the message reached the server, exactly one message is selected, and
		// it is the user's own or the user is the chat's author.
		if(kastChatActivity.getString(R.string.enable_chat_deleteforall).equals("1") && counter==0 && kastChatActivity.selectedMessages[0].deliveryStatus != 0 && kastChatActivity.selectedMessages.length == 1 &&  ((kastChatActivity.selectedMessages[0].isMyMessage==1) || (kastChatActivity.authorType == 1))) builder.setPositiveButton("Delete for everyone", new DialogOkListener(this));	
		
		
		// "Delete for me" is always offered. Cancel has no listener, so it only closes the dialog.
		builder.setNeutralButton("Delete for me", new DeleteForMeListener(this));
		builder.show();
		}
	}
}
