package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.client.channel.model.ChannelRecord;
import com.telbeto.edusports.R;

/**
 * For PeopleFragment, marks the current item downloaded (status 2). It stores the broadcast's
 * fileName as downloadedPath, clears pendingPath and notifies the fragment.
 */
class DownloadFinishedReceiver extends BroadcastReceiver {
	final PeopleFragment parent;

	DownloadFinishedReceiver(PeopleFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts for other items are ignored; a missing itemId reads as 0.
		if (intent.getLongExtra("itemId", 0) == parent.itemId) {
			parent.downloadStatus = 2;
			ChannelRecord channelRecord = new ChannelRecord();
			channelRecord.id = (int) parent.itemId;
			channelRecord.filePath = parent.filePath;
			channelRecord.ownerId = parent.ownerId;
			channelRecord.itemType = parent.itemType;
			channelRecord.itemRef = parent.itemRef;
			channelRecord.downloadStatus = parent.downloadStatus;
			channelRecord.mediaPath = intent.getStringExtra(
					"fileName");
			// The preview path is files/LK/<fileDir>/<itemId>pv.png.
			channelRecord.previewPath = parent.getContext().getFilesDir()
					+ "/LK/"
					+ parent.fileDir + "/"
					+ parent.itemId + "pv.png";
			channelRecord.size = parent.thumbnail;
			channelRecord.messageTitle = ((TextView) parent.rootView.findViewById(R.id.f_mk_MsgTitle))
					.getText()
					.toString();
			channelRecord.mediaTitle = parent.mediaTitle;

			channelRecord.ownerName = parent.ownerHandle;
			channelRecord.ownerHandle = parent.ownerName;
			channelRecord.description = parent.descriptionText;
			channelRecord.mediaType = ChannelRecord.MediaType.KAST_MEDIA;
			channelRecord.isPublic = parent.isPublic == 1;
			// pendingPath and downloadedPath are both set before notifyDownload runs.
			parent.pendingPath = 0;
			parent.downloadedPath = channelRecord.mediaPath;
			parent.notifyDownload();
		}
	}
}
