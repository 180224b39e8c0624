package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.client.channel.model.ChannelRecord;
import com.telbeto.edusports.R;

import java.util.ArrayList;

/**
 * Handles a finished download of ContactFragment's current item. It marks status 2 and shows media
 * built from the fragment's fields plus the broadcast's itemPath.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
	final ContactFragment parent;

	DownloadCompleteReceiver(ContactFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts for other items are ignored; a missing itemId reads as 0.
		if (intent.getLongExtra("itemId", 0) == parent.itemId) {
			parent.downloadStatus = 2;
			ChannelRecord channelRecord = new ChannelRecord();
			// The id is narrowed to int, so values outside the int range wrap.
			channelRecord.id = (int) parent.itemId;
			channelRecord.filePath = parent.filePath;
			channelRecord.ownerId = parent.ownerId;
			channelRecord.itemType = parent.itemType;
			channelRecord.itemRef = parent.itemRef;
			channelRecord.downloadStatus = parent.downloadStatus;
			channelRecord.mediaPath = intent.getStringExtra("itemPath");
			// The preview path is files/LK/<fileDir>/<itemId>pv.png, e.g. item 42 gives
			// .../LK/<fileDir>/42pv.png.
			channelRecord.previewPath = parent.getContext().getFilesDir()
					+ "/LK/" + parent.fileDir + "/"
					+ parent.itemId + "pv.png";
			channelRecord.size = parent.sizeBytes;
			channelRecord.messageTitle = ((TextView) parent.rootView.findViewById(R.id.f_mk_MsgTitle))
					.getText()
					.toString();
			channelRecord.mediaTitle = parent.mediaTitle;
			channelRecord.ownerName = parent.ownerName;
			channelRecord.ownerHandle = parent.ownerHandle;
			channelRecord.description = parent.descriptionText;
			channelRecord.mediaType = ChannelRecord.MediaType.KAST_MEDIA;
			channelRecord.isPublic = parent.isPublic == 1;
			ArrayList<ChannelRecord> data = new ArrayList<>();
			data.add(channelRecord);
			parent.mediaAdapter.showMedia(data, this.parent, false);
		}
	}
}
