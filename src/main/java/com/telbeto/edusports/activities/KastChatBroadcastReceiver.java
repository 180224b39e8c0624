/*
 * Handles chat broadcasts for the open thread. An intent whose ctid matches the activity's
 * threadId refreshes that message, keeps the list scrolled to the newest row and may play a
 * notification sound.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.AbsListView;

import com.telbeto.edusports.R;

class KastChatBroadcastReceiver extends BroadcastReceiver {
	final KastChatActivity activity;

	KastChatBroadcastReceiver(KastChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts for any other thread are ignored.
		if(intent.getStringExtra("ctid").equals(activity.threadId)){
			// Always-scroll mode makes the list jump to the newest row when the adapter reports
			// the change below.
			activity.msglist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			activity.refreshMessage(intent.getStringExtra("cmuid"),false);
			activity.messageAdapter.notifyDataSetChanged();
			// Play the notification sound at most once per second
			if(intent.getIntExtra("status",0) == 1 && activity.lastSyncAt + 1000 <= System.currentTimeMillis()){
				try {
					Uri notification = Uri.parse("android.resource://" + activity.getString(R.string.config_package) + "/2131689472");
					Ringtone r = RingtoneManager.getRingtone(
							context,
							notification);
					r.play();
				}
				catch (Exception e){
					e.printStackTrace();
				}
				// The timestamp is updated even when playback failed, so the one-second gap still
				// applies.
				activity.lastSyncAt = System.currentTimeMillis();
			}
		}
	}
}
