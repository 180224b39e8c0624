package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCancelReceiver extends BroadcastReceiver {
	final ContactFragment parent;

	DownloadCancelReceiver(ContactFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the fragment's current item is affected; status 3 marks its download as cancelled
		// for the thumbnail player.
		if (intent.getLongExtra("itemId", 0) == parent.kastId) {
			parent.mediaDownloading = 3;
			parent.thumbPlayer.setMediaStatus(parent.mediaDownloading);
		}
	}
}
