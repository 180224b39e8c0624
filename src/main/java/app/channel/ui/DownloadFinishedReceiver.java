/*
 * Handles a download-finished broadcast for the people fragment's current kast. It sets the
 * download status to 2 and builds a ChannelRecord from the fragment's media fields and the file
 * path sent in the fileName extra. It then stores that path on the fragment and calls
 * notifyDownload.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.channel.model.ChannelRecord;
import com.telbeto.edusports.R;

class DownloadFinishedReceiver extends BroadcastReceiver {
	final PeopleFragment parent;

	DownloadFinishedReceiver(PeopleFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the item that matches the fragment's kastId is processed. A missing itemId extra
		// reads as 0.
		if (intent.getLongExtra("itemId", 0) == parent.kastId) {
			parent.downloadStatus = 2;
			ChannelRecord channelRecord = new ChannelRecord();
			channelRecord.kastId = (int) parent.kastId;
			channelRecord.type = parent.urlType;
			channelRecord.url = parent.url;
			channelRecord.urlPath = parent.urlPath;
			channelRecord.mediaSize = parent.mediaSize;
			channelRecord.downloadStatus = parent.downloadStatus;
			channelRecord.mediaPath = intent.getStringExtra(
					"fileName");
			// The preview path is files/LK/<channelId>/<kastId>pv.png.
			channelRecord.previewPath = parent.getContext().getFilesDir()
					+ "/LK/"
					+ parent.channelId + "/"
					+ parent.kastId + "pv.png";
			channelRecord.duration = parent.mediaDuration;
			channelRecord.title = ((TextView) parent.rootView.findViewById(R.id.f_mk_MsgTitle))
					.getText()
					.toString();
			channelRecord.channelName = parent.channelName;

			channelRecord.channelServerId = parent.channelServerId;
			channelRecord.kastServerId = parent.kastServerId;
			channelRecord.formId = parent.formId;
			channelRecord.recordType = ChannelRecord.MediaType.KAST_MEDIA;
			channelRecord.shareable = parent.isKastShareable == 1;
			// The media path reaches the fragment through downloadedPath, and pendingPath is reset
			// to 0, before notifyDownload is called.
			parent.pendingPath = 0;
			parent.downloadedPath = channelRecord.mediaPath;
			parent.notifyDownload();
		}
	}
}
