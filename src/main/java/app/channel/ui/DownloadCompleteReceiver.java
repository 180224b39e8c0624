/*
 * Handles a download-complete broadcast for the contact fragment's current kast. It marks the
 * download as done and packs the fragment's media fields, with the downloaded file path from the
 * itemPath extra, into one ChannelRecord. It then hands that record to the thumbnail player so the
 * downloaded media can be played.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.channel.model.ChannelRecord;
import com.telbeto.edusports.R;

import java.util.ArrayList;

class DownloadCompleteReceiver extends BroadcastReceiver {
	final ContactFragment parent;

	DownloadCompleteReceiver(ContactFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts for other items are ignored. A missing itemId extra reads as 0.
		if (intent.getLongExtra("itemId", 0) == parent.kastId) {
			// Status 2 marks the download as finished, and the record below copies this value.
			parent.mediaDownloading = 2;
			ChannelRecord channelRecord = new ChannelRecord();
			// The kast id is narrowed to int, so values outside the int range wrap.
			channelRecord.kastId = (int) parent.kastId;
			channelRecord.type = parent.urlType;
			channelRecord.url = parent.url;
			channelRecord.urlPath = parent.urlPath;
			channelRecord.mediaSize = parent.mediaSize;
			channelRecord.downloadStatus = parent.mediaDownloading;
			channelRecord.mediaPath = intent.getStringExtra("itemPath");
			// The preview path is files/LK/<channelId>/<kastId>pv.png, e.g. kast 42 gives
			// .../LK/<channelId>/42pv.png.
			channelRecord.previewPath = parent.getContext().getFilesDir()
					+ "/LK/" + parent.channelId + "/"
					+ parent.kastId + "pv.png";
			channelRecord.duration = parent.mediaDuration;
			// The title is taken from the text shown on screen, so rootView must still exist when
			// the broadcast arrives.
			channelRecord.title = ((TextView) parent.rootView.findViewById(R.id.f_mk_MsgTitle))
					.getText()
					.toString();
			channelRecord.channelName = parent.channelName;
			channelRecord.channelServerId = parent.channelServerId;
			channelRecord.kastServerId = parent.kastServerId;
			channelRecord.formId = parent.formId;
			channelRecord.recordType = ChannelRecord.MediaType.KAST_MEDIA;
			channelRecord.shareable = parent.isKastShareable == 1;
			ArrayList<ChannelRecord> data = new ArrayList<>();
			data.add(channelRecord);
			// The player receives a one-item list together with the fragment.
			parent.thumbPlayer.setMediaItems(data, this.parent, false);
		}
	}
}
