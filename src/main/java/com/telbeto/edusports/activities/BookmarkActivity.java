/*
 * Lists the bookmarked kasts read from ChannelDatabase and reloads them whenever the kast pager
 * returns. The delete bar works in two presses. The first press turns on the adapter's selectMode.
 * The second press clears the bookmark of every id in the adapter's selected set, leaves select
 * mode and reloads the list.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import adapter.KastAdapter;
import app.channel.model.KastMessage;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import java.util.ArrayList;

/**
 * The bookmarked kasts, newest first. A tap opens them in the kast pager; the delete bar first
 * shows check boxes, then removes the bookmarks of the rows checked.
 */
public class BookmarkActivity extends BaseActivity {
	KastAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		setSupportActionBar((Toolbar) findViewById(R.id.bookmark_toolbar));
		getSupportActionBar().setTitle(R.string.bookmark_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listAdapter = new KastAdapter(this, getBookmarks(), 0, "", true, false);
		ListView list = (ListView) findViewById(R.id.bookmark_list);
		list.setAdapter(listAdapter);
		list.setEmptyView(findViewById(R.id.bookmark_empty));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent kast = new Intent(BookmarkActivity.this, KastActivity.class);
				// The row id from the adapter is passed as kastID, together with channel 0 and the
				// "Bookmark" source.
				kast.putExtra("kastID", id);
				kast.putExtra("channelID", 0L);
				kast.putExtra("requestFrom", "Bookmark");
				// onActivityResult reloads the bookmarks on any return, whatever the request code
				// or result.
				startActivityForResult(kast, 1);
			}
		});
		findViewById(R.id.bookmark_refresh).setOnClickListener(new BookmarkRefreshClickListener(this));
		findViewById(R.id.bookmark_delete).setOnClickListener(new DeleteBarClickListener(this));
	}

	ArrayList<KastMessage> getBookmarks() {
		// Makes a new database object and runs the query on each call, so each reload reads the
		// stored bookmarks again.
		return KastAdapter.read(new ChannelDatabase(this).queryBookmarks());
	}

	void resetSelection() {
		listAdapter.selectMode = false;
		// Also empties the checked ids, so the next select mode starts with nothing checked.
		listAdapter.selected.clear();
	}

	void refreshList() {
		listAdapter.notifyDataSetChanged();
	}

	/** Shows the check boxes; pressed again, removes the checked bookmarks. */
	void setDeleteBar(View bar) {
		if (listAdapter.selectMode) {
			ChannelDatabase database = new ChannelDatabase(this);
			for (Long kastId : listAdapter.selected) {
				// Passes 0 as the bookmark flag, together with the current user's id.
				database.setBookmark(kastId, 0, AppCore.AppState.viewUtils.getUserId());
			}
			// Selection is reset before setItems, so the reloaded list appears outside select
			// mode.
			resetSelection();
			listAdapter.setItems(getBookmarks());
		} else {
			listAdapter.selectMode = true;
			refreshList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		listAdapter.setItems(getBookmarks());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
