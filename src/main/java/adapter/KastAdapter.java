/*
 * Adapts lists of KastMessage to kast_item rows in a ListView and keeps the list-wide state: the
 * selected kast ids, select mode and search text. For each row, getView builds an ItemHolder;
 * unless storeRows is set, the holder queries ChannelDatabase for the kast's bookmark, read,
 * delete and channel fields. getView then styles the row from those values and wires the check box
 * and the bookmark and delete buttons. The static read helper turns a cursor into a list for
 * setItems or updateItems. Selection is keyed by kastId rather than by position, so it still holds
 * when rows move.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.channel.model.KastMessage;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Kast rows of a channel inbox, of the unread and bookmark lists and of a web store. A row shows
 * the title (bold while unread), the text and, when asked, the channel; its bookmark and delete
 * buttons run a BookmarkDeleteTask. In select mode a check box marks the row.
 */
public class KastAdapter extends BaseAdapter {
	public final Context context;
	/**
	 * Takes whatever the static networkChecker holds when the adapter is built; a later change to
	 * that static is not seen here.
	 */
	public final NetworkChecker session = AppCore.AppState.networkChecker;
	public ArrayList<KastMessage> items = new ArrayList<KastMessage>();
	/**
	 * Ids of checked rows: each check box click adds or removes an id, and clearSelection and
	 * setOption reset the set.
	 */
	public final HashSet<Long> selected = new HashSet<Long>();
	public long channelId;
	public String searchText;
	public boolean selectMode;
	/** Set by the merged inbox (KastInboxFragment2) for its rows. */
	public boolean adapterSource;
	/** The inbox fragment or the web store showing the list. */
	public Fragment fragment;
	public Activity activity;
	final boolean showChannel, storeRows;
	ListView listView;

	/** showChannel names each row's channel; storeRows marks rows of a web store, not in the database. */
	public KastAdapter(Context context, ArrayList<KastMessage> items, long channelId, String searchText, boolean showChannel,
					   boolean storeRows) {
		this.context = context;
		this.channelId = channelId;
		this.searchText = searchText;
		this.showChannel = showChannel;
		this.storeRows = storeRows;
		// setItems copies the given list, so later changes to the caller's list do not reach the
		// adapter.
		setItems(items);
	}

	/** The kasts of a cursor over LK_Kast rows. The cursor is closed. */
	public static ArrayList<KastMessage> read(Cursor c) {
		ArrayList<KastMessage> list = new ArrayList<KastMessage>();
		// getColumnIndexOrThrow throws when a column is missing; the finally block still closes
		// the cursor in that case.
		try {
			while (c.moveToNext()) {
				KastMessage kast = new KastMessage();
				kast.kastId = c.getLong(c.getColumnIndexOrThrow("_id"));
				// The local ChannelID column goes to channelRowId, and the server id column goes
				// to channelId.
				kast.channelRowId = c.getLong(c.getColumnIndexOrThrow("ChannelID"));
				kast.channelId = c.getLong(c.getColumnIndexOrThrow("KastsChannelServerID"));
				kast.messageType = c.getInt(c.getColumnIndexOrThrow("KastCategeory"));
				kast.title = c.getString(c.getColumnIndexOrThrow("Title"));
				kast.description = c.getString(c.getColumnIndexOrThrow("Description"));
				kast.url = c.getString(c.getColumnIndexOrThrow("URL"));
				list.add(kast);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void setItems(ArrayList<KastMessage> list) {
		// A fresh list, so items never shares the caller's list; null leaves it empty.
		items = new ArrayList<KastMessage>();
		if (list != null) items.addAll(list);
		notifyDataSetChanged();
	}

	/** A further page of results; null starts over empty. */
	public void updateItems(ArrayList<KastMessage> list, String search) {
		searchText = search;
		// Unlike setItems, a non-null page is appended after the current rows, and duplicates are
		// not filtered out.
		if (list == null) items.clear();
		else items.addAll(list);
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selected.clear();
		notifyDataSetChanged();
	}

	/** Marks every row, or none. */
	public void setOption(boolean all) {
		// Only the set changes and no notification is sent, so the check marks update on the next
		// redraw.
		selected.clear();
		if (all) {
			for (KastMessage kast : items) selected.add(kast.kastId);
		}
	}

	public void attachListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public KastMessage getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).kastId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; every field below is set again so nothing is left from its
		// last kast.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.kast_item, parent, false);
		final KastMessage kast = items.get(position);
		// A new ItemHolder is built on every call, so each bind of a row not from a store runs one
		// database query.
		ItemHolder holder = new ItemHolder(this, row, kast);
		// The kast is stored on the swipe layout under the kastitem_KastID tag, so code holding
		// that view can get back to the kast.
		row.findViewById(R.id.swipe_layout).setTag(R.id.kastitem_KastID, kast);
		TextView title = (TextView) row.findViewById(R.id.kastitem_title);
		title.setText(kast.title);
		// isRead defaults to true, so store rows and kasts missing from the database never show
		// bold or with the unread marker.
		title.setTypeface(null, holder.isRead ? Typeface.NORMAL : Typeface.BOLD);
		((TextView) row.findViewById(R.id.kastitem_desc)).setText(kast.description);
		TextView channel = (TextView) row.findViewById(R.id.kastitem_channel);
		channel.setText(holder.channelName);
		channel.setVisibility(showChannel && !holder.channelName.isEmpty() ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.kastitem_unread).setVisibility(holder.isRead ? View.GONE : View.VISIBLE);
		CheckBox check = (CheckBox) row.findViewById(R.id.kastitem_check);
		check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// The checked state is applied again from selected because the check box may come from
		// another row.
		check.setChecked(selected.contains(kast.kastId));
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) selected.add(kast.kastId);
				else selected.remove(kast.kastId);
			}
		});
		// isBookmarked chooses between the filled and outline bookmark icon tokens and the
		// matching label.
		holder.views.bookmarkIcon.setText(holder.isBookmarked ? "{fa-bookmark}" : "{fa-bookmark-o}");
		holder.views.bookmarkLabel.setText(holder.isBookmarked ? R.string.bookmarked : R.string.unbookmarked);
		holder.views.deleteLabel.setText(R.string.delete);
		// Store rows hide the actions because they have no database row for the task to change.
		row.findViewById(R.id.kastitem_actions).setVisibility(storeRows ? View.GONE : View.VISIBLE);
		// New listeners are set on each bind; each one clears itself after its first click, so the
		// button stays inert until the row is bound again.
		holder.views.bookmarkButton.setOnClickListener(new RowAction(holder, true));
		holder.views.deleteButton.setOnClickListener(new RowAction(holder, false));
		return row;
	}

	/** Runs the row's bookmark or delete task once. */
	static class RowAction implements View.OnClickListener {
		final ItemHolder holder;
		final boolean isBookmark;

		RowAction(ItemHolder holder, boolean isBookmark) {
			this.holder = holder;
			this.isBookmark = isBookmark;
		}

		@Override
		public void onClick(View v) {
			// The listener is removed before the task runs, so a double tap starts only one task.
			v.setOnClickListener(null);
			new BookmarkDeleteTask(holder, isBookmark).run();
		}
	}

	/** The row's views. */
	static class RowViews {
		TextView bookmarkIcon, bookmarkLabel, deleteLabel;
		View bookmarkButton, deleteButton;
	}

	/** What a row's bookmark and delete act on, read from the kast's database row. */
	public static class ItemHolder {
		final KastAdapter kastAdapter;
		final RowViews views = new RowViews();
		long kastId, channelId;
		/**
		 * Until the database row is read, a row counts as read and not bookmarked.
		 */
		boolean isBookmarked, isRead = true;
		int deleteAllowed;
		String channelName = "";

		ItemHolder(KastAdapter kastAdapter, View row, KastMessage kast) {
			this.kastAdapter = kastAdapter;
			this.kastId = kast.kastId;
			this.channelId = kast.channelRowId;
			views.bookmarkIcon = (TextView) row.findViewById(R.id.kastitem_bookmark_icon);
			views.bookmarkLabel = (TextView) row.findViewById(R.id.kastitem_bookmark_label);
			views.deleteLabel = (TextView) row.findViewById(R.id.kastitem_delete_label);
			views.bookmarkButton = row.findViewById(R.id.kastitem_bookmark);
			views.deleteButton = row.findViewById(R.id.kastitem_delete);
			// Store rows skip the query and keep the defaults, with channelId taken from the
			// kast's channelRowId.
			if (kastAdapter.storeRows) return;
			Cursor c = new ChannelDatabase(kastAdapter.context).getKast(kast.kastId);
			try {
				// When no row matches kastId, the defaults are kept.
				if (c.moveToFirst()) {
					isBookmarked = c.getInt(c.getColumnIndexOrThrow("IsBookMarked")) == 1;
					isRead = c.getInt(c.getColumnIndexOrThrow("IsRead")) == 1;
					deleteAllowed = c.getInt(c.getColumnIndexOrThrow("CanDelete"));
					// The database's ChannelID replaces the channelRowId copied from the kast.
					channelId = c.getLong(c.getColumnIndexOrThrow("ChannelID"));
					channelName = c.getString(c.getColumnIndexOrThrow("ChannelName"));
				}
			} finally {
				c.close();
			}
		}
	}
}
