/*
 * Browses a channel's cabinet one level at a time from the local database, or searches the whole
 * tree. openCabinet records the level being left in trail and calls loadItems, which rebuilds
 * items through collect and redraws the inner adapter; onBackPressed pops trail to climb back up.
 * currentCabinet and parentId always move together and name the level shown, with 0 as the top.
 * isSearching switches loadItems from listing one level to a recursive match from the top. The
 * sync menu, once confirmed, goes through onConfirmed, and reloadList redraws the level when
 * folder data arrives unless a search is showing.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.ViewUtils;

import java.util.ArrayList;

import app.s3.transfer.S3FileTransfer;
import shared.core.app.model.ListItem;

/**
 * The cabinet of a channel, one level at a time: its sub-cabinets (restricted ones open only to
 * subscribers) and, unless "cabinets only" is on, its files as links. Search lists the matches of
 * the whole cabinet; the menu syncs the cabinet with the server.
 */
public class CabinetListActivity extends BaseActivity {
    /** Key of the cabinet search text in the search JSON the kast pager reads. */
    public static final String CABINET_KEY = "cabinetkey";

    /**
     * channelId and currentChannelId both start as the intent's "channelid"; channelServerId keys
     * every folder query, and currentCabinet/parentId hold the level on screen (0 is the top).
     */
    long channelId, channelServerId, currentChannelId, parentId, currentCabinet;
    /**
     * isSubscribed is true only for approval status 1; showCabinetsOnly makes collect skip link
     * rows before any kast lookup.
     */
    boolean isSubscribed, isSearching, showCabinetsOnly;
    /**
     * The default of 1 is replaced in loadChannel by the stored order for the channel, which
     * collect passes straight to getFolderItems.
     */
    int approvalStatus, sortOrder = 1;
    /**
     * toolbarTitle is the channel title from the intent and is restored at the top; cabinetTitle
     * is the name that openCabinet records for the level being left.
     */
    String searchQuery = "", toolbarTitle = "", cabinetTitle = "";
    ProgressDialog progressDialog;
    ChannelDatabase database;
    /**
     * The rows the adapter draws; only loadItems and resetView change this list.
     */
    final ArrayList<ListItem> items = new ArrayList<>();
    /** The cabinets opened on the way down, for back. */
    final ArrayList<ListItem> trail = new ArrayList<>();
    /**
     * Both receivers are registered in onCreate and must be unregistered in onDestroy, or they
     * outlive the activity.
     */
    BroadcastReceiver syncReceiver = new CabinetChannelReceiver(this);
    BroadcastReceiver folderReceiver = new CabinetListReceiver(this);
    final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as is, so every view in it is set again below and nothing
            // from an earlier item stays.
            if (row == null) row = getLayoutInflater().inflate(R.layout.child, parent, false);
            ListItem item = items.get(position);
            ((IconTextView) row.findViewById(R.id.cab_icon)).setText(item.type == 0 ? "{fa-folder}" : "{fa-link}");
            ((TextView) row.findViewById(R.id.cab_name)).setText(item.name);
            // The description view of the shared child layout is always hidden in this list.
            row.findViewById(R.id.cab_desc).setVisibility(View.GONE);
            ((IconTextView) row.findViewById(R.id.cab_status)).setText(item.restricted && item.accessLevel == 0 ? "{fa-lock}" : "");
            return row;
        }
    };

    /**
     * loadChannel has to run before openCabinet, because collect needs the channel's server id,
     * subscription state and sort order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinet_list);
        database = new ChannelDatabase(this);
        channelId = currentChannelId = getIntent().getLongExtra("channelid", 0);
        // A missing "title" extra becomes "", so the toolbar text and cabinetTitle are never null.
        toolbarTitle = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
        cabinetTitle = toolbarTitle;
        loadChannel(channelId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title stays empty; the name is shown in the custom
        // a_h_toolbar_title view instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewUtils.applyToolbarBackground(toolbar);
        ((TextView) findViewById(R.id.a_h_toolbar_title)).setText(toolbarTitle);
        findViewById(R.id.a_h_toolbar_title).setOnClickListener(new ChannelOpenClickListener2(this));
        findViewById(R.id.search_toggle).setOnClickListener(new SearchToggleListener(this));
        findViewById(R.id.refresh_btn).setOnClickListener(new CabinetRefreshListener(this));
        findViewById(R.id.item_view).setOnClickListener(new CabinetViewToggleListener(this));
        findViewById(R.id.search_btn).setOnClickListener(new CabinetSearchClickListener(this));
        ((EditText) findViewById(R.id.search_txt)).setOnEditorActionListener(new SearchEditorActionListener(this));
        ListView list = (ListView) findViewById(R.id.cabinet_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new CabinetItemClickListener(this));

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("CHANNEL.DATA.CABINET.SYNC"));
        LocalBroadcastManager.getInstance(this).registerReceiver(folderReceiver, new IntentFilter("CHANNEL.DATA.CABINET"));
        // currentCabinet is still 0 here, so opening the top pushes no trail step and back from
        // the top closes the screen.
        openCabinet(0);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(folderReceiver);
        super.onDestroy();
    }

    /** The channel's server id, subscription and approval state, and sort order. */
    void loadChannel(long localChannelId) {
        // The sort order is keyed by the server id, so the server id has to be looked up first.
        channelServerId = database.getServerChannelId(localChannelId);
        sortOrder = database.getSortOrder(channelServerId);
        Cursor channel = database.getChannelCursor(localChannelId);
        // With no channel row, approvalStatus stays 0 and isSubscribed stays false, which makes
        // every restricted item show a lock.
        if (channel != null && channel.moveToFirst()) {
            approvalStatus = channel.getInt(channel.getColumnIndex("SubscApprovalStatus"));
            isSubscribed = approvalStatus == 1;
        }
        if (channel != null) channel.close();
    }

    /** Lists the items of a cabinet (0 is the top). */
    void openCabinet(long cabinetId) {
        // A step is pushed only when the level changes. For example, going from the top (0) to
        // cabinet 12 pushes {id 0, name cabinetTitle}; reopening 12 pushes nothing.
        if (cabinetId != currentCabinet) {
            ListItem step = new ListItem();
            step.id = currentCabinet;
            step.name = cabinetTitle;
            trail.add(step);
        }
        // cabinetTitle becomes whatever the toolbar shows at this moment; the next push or a back
        // press uses it as this level's name.
        cabinetTitle = ((TextView) findViewById(R.id.a_h_toolbar_title)).getText().toString();
        // parentId follows the level so that refresh, search submit and reloadList reload this
        // same cabinet.
        currentCabinet = parentId = cabinetId;
        loadItems(cabinetId);
    }

    /** Empties the list until the next one is loaded. */
    void resetView() {
        items.clear();
        adapter.notifyDataSetChanged();
        findViewById(R.id.emptyText).setVisibility(View.GONE);
    }

    /**
     * Fills the list: while searching, the matches of searchQuery in the whole cabinet; otherwise
     * the items of the given cabinet.
     */
    void loadItems(long parentId) {
        items.clear();
        findViewById(R.id.search_view).setVisibility(isSearching ? View.VISIBLE : View.GONE);
        // A search always starts from the top (0), whatever level is open. The query is lowercased
        // once here because collect compares it with lowercased names.
        if (isSearching) collect(0, searchQuery.toLowerCase());
        else collect(parentId, null);
        adapter.notifyDataSetChanged();
        // This hides the progress view that onConfirmed shows while a sync runs.
        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        findViewById(R.id.emptyText).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Adds the items of a cabinet; with a query, those of every sub-cabinet that match it. */
    void collect(long cabinetId, String query) {
        Cursor cursor = database.getFolderItems(channelServerId, cabinetId, sortOrder);
        ArrayList<Long> subCabinets = new ArrayList<>();
        while (cursor.moveToNext()) {
            ListItem item = new ListItem();
            item.id = cursor.getLong(cursor.getColumnIndexOrThrow("serverId"));
            item.name = item.title = cursor.getString(cursor.getColumnIndexOrThrow("ItemName"));
            // Any ItemType other than 0 is treated as a link (1); the adapter shows a folder icon
            // only for 0.
            item.type = cursor.getInt(cursor.getColumnIndexOrThrow("ItemType")) == 0 ? 0 : 1;
            item.restricted = cursor.getInt(cursor.getColumnIndexOrThrow("IsRestricted")) == 1;
            // accessLevel follows the subscription, and the adapter draws a lock for a restricted
            // item whose accessLevel is 0.
            item.accessLevel = isSubscribed ? 1 : 0;
            // Sub-cabinet ids are kept for the recursive search. The folder row itself is still
            // listed if it passes the query check below.
            if (item.type == 0) subCabinets.add(item.id);
            else {
                if (showCabinetsOnly) continue;
                item.link = new ListItem.Link();
                Cursor kast = database.getCabinetItemCursor(item.id);
                // When no kast row exists the link gets an empty URL, which openLink ignores.
                item.link.url = kast.moveToFirst() ? kast.getString(kast.getColumnIndexOrThrow("URL")) : "";
                kast.close();
            }
            // A null query keeps every row. Otherwise the match is a case-insensitive substring
            // test: "math" matches "Math notes".
            if (query == null || item.name.toLowerCase().contains(query)) items.add(item);
        }
        cursor.close();
        // Recursion runs after this level's cursor is closed, depth first, so a cabinet's own
        // matches come before the matches of its sub-cabinets.
        if (query != null) for (long sub : subCabinets) collect(sub, query);
    }

    void openLink(String url, String title) {
        if (url == null || url.isEmpty()) return;
        // The stored URL goes through S3FileTransfer.presignUrl before it is viewed, and the user
        // picks the app from a chooser titled with the item.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(new S3FileTransfer(this).presignUrl(url)));
        startActivity(Intent.createChooser(view, title));
    }

    void submitSearch(View view) {
        // Results appear only if isSearching is already true; otherwise loadItems just lists the
        // current level again.
        searchQuery = ((EditText) findViewById(R.id.search_txt)).getText().toString();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        loadItems(parentId);
    }

    /** Leaves search for the top of the cabinet. */
    void exitSearch() {
        // No refresh is asked for here, because loadItems(0) below would repeat it.
        closeSearch(false);
        // Search results are not tied to any level, so the way down is dropped and back then
        // closes from the top.
        trail.clear();
        currentCabinet = parentId = 0;
        cabinetTitle = toolbarTitle;
        ((TextView) findViewById(R.id.a_h_toolbar_title)).setText(toolbarTitle);
        loadItems(0);
    }

    /** Hides the search; with refresh, the current cabinet is listed again. */
    void closeSearch(boolean refresh) {
        isSearching = false;
        searchQuery = "";
        ((EditText) findViewById(R.id.search_txt)).setText("");
        findViewById(R.id.search_view).setVisibility(View.GONE);
        // The refresh reloads the current level (parentId), not the top.
        if (refresh) refreshList();
    }

    void refreshList() {
        loadItems(parentId);
    }

    /** Folder data came from the server: the list shows it. */
    void reloadList() {
        // While searching, incoming folder data does not replace the search results.
        if (!isSearching) loadItems(parentId);
    }

    /** Sync confirmed: the cabinet is requested again from the server. */
    void onConfirmed() {
        // The channel's sync state is cleared before a new request from createSyncRequest is
        // started for the same server id.
        database.clearSyncState(channelServerId);
        database.startSync(channelServerId, database.createSyncRequest(channelServerId, 0, 1));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sync_text));
        progressDialog.show();
        // The empty-list progress stays visible until the next loadItems hides it.
        findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_menu, menu);
        // Of the items in sync_menu, only action_sync is left visible.
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setVisible(menu.getItem(i).getItemId() == R.id.action_sync);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync) {
            // Nothing syncs until the user confirms: yes goes to CabinetDialogClickListener,
            // cancel to CabinetDismissListener2.
            new AlertDialog.Builder(this).setMessage(R.string.cabinet_sync_confirm)
                    .setPositiveButton(R.string.yes, new CabinetDialogClickListener(this))
                    .setNegativeButton(R.string.cancel, new CabinetDismissListener2(this)).show();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The home arrow follows the same path as back, so it also climbs one level at a time.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back climbs one cabinet up; at the top it closes the cabinet. */
    @Override
    public void onBackPressed() {
        // Back during a search returns to the top, not to the level the search was started from.
        if (isSearching) {
            exitSearch();
        } else if (!trail.isEmpty() && currentCabinet != 0) {
            // Popping restores the parent's id and title together, so the toolbar and parentId
            // stay in step.
            ListItem up = trail.remove(trail.size() - 1);
            ((TextView) findViewById(R.id.a_h_toolbar_title)).setText(up.name);
            cabinetTitle = up.name;
            currentCabinet = parentId = up.id;
            loadItems(up.id);
        } else {
            // Leaving from the top reports result code 26 to the caller.
            setResult(26);
            finish();
        }
    }
}
