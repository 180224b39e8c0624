package adapter;

import android.content.Context;

import app.channel.model.KastMessage;

import java.util.ArrayList;

/**
 * The kast rows of a channel whose kast layout is 0 (shown without dividers) and of a web store's
 * history: the rows of KastAdapter.
 */
public class ChannelAdapter extends KastAdapter {

	public ChannelAdapter(Context context, ArrayList<KastMessage> items, long channelId, String searchText, boolean showChannel,
						  boolean storeRows) {
		super(context, items, channelId, searchText, showChannel, storeRows);
	}
}
