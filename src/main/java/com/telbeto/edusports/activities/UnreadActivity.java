package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import adapter.KastAdapter;
import app.channel.model.KastMessage;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;

import java.util.ArrayList;

/**
 * The unread kasts of every channel, newest first, a page more each time the list is scrolled to
 * its end. A tap opens the kast pager over the unread kasts; coming back reloads the list.
 */
public class UnreadActivity extends BaseActivity implements AbsListView.OnScrollListener {
	static final int PAGE_SIZE = 20;
	KastAdapter adapter;
	int page = 1;
	ListView listView;
	CheckBox selectAllBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unread);
		setSupportActionBar((Toolbar) findViewById(R.id.unread_toolbar));
		getSupportActionBar().setTitle(R.string.unread_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		adapter = new KastAdapter(this, null, 0, "", true, false);
		listView = (ListView) findViewById(R.id.unread_list);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.unread_empty));
		listView.setOnItemClickListener(new UnreadItemClickListener(this));
		listView.setOnScrollListener(this);
		selectAllBox = (CheckBox) findViewById(R.id.unread_selectall);
		selectAllBox.setOnCheckedChangeListener(new UnreadCheckedChangeListener(this));
		findViewById(R.id.unread_refresh).setOnClickListener(new UnreadRefreshClickListener(this));
		findViewById(R.id.unread_refreshall).setOnClickListener(new UnreadRefreshAllClickListener(this));
		loadItems();
	}

	/** Shows the check boxes with every row marked, or hides them. */
	void selectAll(boolean all) {
		adapter.selectMode = all;
		adapter.setOption(all);
	}

	void clearSelection() {
		selectAllBox.setChecked(false);
		adapter.clearSelection();
	}

	void clearItems() {
		adapter.items.clear();
	}

	/** The first page(s) of unread kasts, read anew. */
	void loadItems() {
		ArrayList<KastMessage> unread = KastAdapter.read(new ChannelDatabase(this).queryUnread(""));
		adapter.setItems(new ArrayList<KastMessage>(unread.subList(0, Math.min(unread.size(), page * PAGE_SIZE))));
	}

	/** The listed kasts' ids as "(id,id,...)". */
	String getUnreadIdString() {
		StringBuilder ids = new StringBuilder("(");
		for (KastMessage kast : adapter.items) {
			ids.append(ids.length() > 1 ? "," : "").append(kast.kastId);
		}
		return ids.append(")").toString();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && adapter.items.size() == page * PAGE_SIZE) {
			page++;
			loadItems();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3) loadItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent());
		super.finish();
	}
}
