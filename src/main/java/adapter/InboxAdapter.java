package adapter;

import android.content.Context;

import app.channel.model.KastMessage;

import java.util.ArrayList;

/** The kast rows of an inbox channel (channel type 1): the rows of KastAdapter. */
public class InboxAdapter extends KastAdapter {

	public InboxAdapter(Context context, ArrayList<KastMessage> items, long channelId, String searchText, boolean showChannel) {
		super(context, items, channelId, searchText, showChannel, false);
	}
}
