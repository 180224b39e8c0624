/*
 * Turns a download-progress broadcast for the fragment's current kast into a percentage for the
 * thumbnail player's progress bar.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends BroadcastReceiver {
	final ContactFragment parent;

	DownloadProgressReceiver(ContactFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getLongExtra("itemId", 0) == parent.kastId) {
			// Widening to long keeps downloaded*100 from overflowing int. For example, 512 of 2048
			// gives 51200/2048 = 25.
			int downloadProgress = (int) ((long) intent.getIntExtra("itemDownloaded", 0)
					* 100
					/ intent.getIntExtra("itemSize", 1));
			parent.thumbPlayer.setProgressBar(downloadProgress);
		}
	}
}
