/*
 * Click handler on a directory screen that opens ChannelViewActivity for the directory's channel,
 * passing its id, its subscription and approval state, and a finish flag.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class DirectoryChannelClickListener implements View.OnClickListener {
	final DirectoryActivity directoryActivity;
	
	DirectoryChannelClickListener(DirectoryActivity directory){
		directoryActivity = directory;

	}

	@Override
	public void onClick(View v) {
		//Channel profile
		if(directoryActivity.parentId==0){
		// Clicks do nothing unless parentId is 0.
		Intent intent=new Intent(directoryActivity.getApplicationContext(),ChannelViewActivity.class);
		intent.putExtra("channelID", directoryActivity.localChannelId);
		intent.putExtra("isSubscribed", directoryActivity.isSubscribed);
		intent.putExtra("approvalstatus",directoryActivity.approvalStatus);
		intent.putExtra("finish", true);
		directoryActivity.startActivity(intent);
		}
	}
}
