package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.views.ThumbMediaPlayer;

// sets the media status of the matching item to 3 and passes it to the player
class MediaStatusReceiver extends BroadcastReceiver {
	final ContactFragment owner;

	MediaStatusReceiver(ContactFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored. A missing itemId reads as 0, which matches only if kastId
		// is 0.
		if (intent != null)
		{
			long itemId = intent.getLongExtra("itemId", 0);
			ContactFragment owner = this.owner;
			if (itemId == owner.kastId)
			{
				// The status is stored even with no player, and a present player is updated at
				// once.
				owner.mediaDownloading = 3;
				ThumbMediaPlayer mediaPlayer = owner.thumbPlayer;
				if (mediaPlayer != null)
					mediaPlayer.setMediaStatus(owner.mediaDownloading);
			}
		}
	}
}
