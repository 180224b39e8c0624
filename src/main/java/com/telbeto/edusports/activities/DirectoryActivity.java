package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.SortAdapter;
import app.channel.data.DirectoryRegistry;
import app.channel.model.DirectoryEntry;
import app.channel.model.SortItem;

import com.app.shared.adapters.ContactAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.views.AlphaSideSelector;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A directory channel (type 7), old UI: its entries with search, an A-Z strip and a drawer of the
 * channel's sort fields ("GetNearby" sorts by distance, "LastUpdated" newest first, others by that
 * summary field). A tap opens the entry in the kast pager.
 */
public class DirectoryActivity extends BaseActivity {
    /** Server id of the channel (broadcasts name it), and its local id (the "channelid" extra). */
    long channelId, localChannelId, parentId, pendingCategoryId = -1;
    boolean isSubscribed;
    int approvalStatus;
    ChannelDatabase database;
    /** One adapter under the two names the helpers use. */
    ContactAdapter adapter, directoryAdapter;
    /** The channel's entries as read (unfiltered); entries is the same list. */
    final ArrayList<DirectoryEntry> channelList = new ArrayList<>(), entries = channelList;
    ListView listView;
    /** The A-Z strip beside the list, under the two names the helpers use. */
    AlphaSideSelector listHolder, listHelper;
    /** One loader under the three names the helpers use. */
    Loader dataLoader, directoryLoader, loader;
    String searchText = "", lastQuery = "", cacheKey = "";
    /** Sort keys used on this screen. */
    final HashSet<String> cache = new HashSet<>();
    final ArrayList<SortItem> categoryItems = new ArrayList<>();
    ProgressDialog progressDialog;
    final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    /** Stored channels of a category (ChannelDatabase.fetchCategory): the list is drawn again. */
    final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Cursor) ((Cursor) msg.obj).close();
            refreshView();
        }
    };

    /** Reads, sorts and loads the details of the entries. */
    class Loader {
        /** The channel's entries whose text holds search (empty: all). */
        void load(String search, String previous, boolean append) {
            reloadEntries();
            lastQuery = search;
            refreshView();
        }

        /** Orders the list by a sort key. */
        void load(String key) {
            cacheKey = key == null ? "" : key;
            cache.add(cacheKey);
            LatLng here = AppCore.AppState.location != null ? AppCore.AppState.location.getLatLng() : null;
            for (DirectoryEntry e : channelList) {
                if ("GetNearby".equals(key)) {
                    e.sortValue = String.format(java.util.Locale.US, "%012.3f", distanceKm(here, e));
                    e.descending = false;
                } else if ("LastUpdated".equals(key)) {
                    e.sortValue = e.updatedOn == null || e.updatedOn.isEmpty() ? e.receivedOn : e.updatedOn;
                    e.descending = true;
                } else {
                    e.bindTo(key, -1, 0);
                }
            }
            refreshView();
        }

        /** The details (summary values) of one entry. */
        void load(long entryId) {
            for (DirectoryEntry e : channelList) {
                if (e.id == entryId) e.loadDetails(DirectoryActivity.this, database, adapter.callback);
            }
        }
    }

    static double distanceKm(LatLng here, DirectoryEntry e) {
        try {
            float[] d = new float[1];
            android.location.Location.distanceBetween(here.latitude, here.longitude, Double.parseDouble(e.locationLat), Double.parseDouble(e.locationLong), d);
            return d[0] / 1000.0;
        } catch (Exception unknown) {
            return Double.MAX_VALUE / 2;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        database = new ChannelDatabase(this);
        localChannelId = getIntent().getLongExtra("channelid", 0);
        channelId = database.getServerChannelId(localChannelId);
        isSubscribed = database.isSubscribed(channelId);
        approvalStatus = database.getApprovalStatus(localChannelId);
        setSupportActionBar((Toolbar) findViewById(R.id.dir_toolbar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.a_h_toolbar_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.a_h_toolbar_title).setOnClickListener(new DirectoryChannelClickListener(this));
        ((TextView) findViewById(R.id.dir_header_text)).setText(getIntent().getStringExtra("channelHandle") + "  "
                + (getIntent().getStringExtra("channelcategory") == null ? "" : getIntent().getStringExtra("channelcategory")));
        findViewById(R.id.dir_header).setOnClickListener(new DirectoryClickListener(this));
        ((EditText) findViewById(R.id.search_txt)).setOnEditorActionListener(new DirectoryEditorActionListener(this));
        findViewById(R.id.dir_payment_btn).setOnClickListener(new OpenPaymentClickListener(this));
        findViewById(R.id.dir_contacts_btn).setOnClickListener(new VerifyMobileClickListener(this));

        adapter = directoryAdapter = new ContactAdapter(this, null, 0);
        adapter.channelId = localChannelId;
        listView = (ListView) findViewById(R.id.dir_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DirectoryItemClickListener(this));
        listHolder = listHelper = (AlphaSideSelector) findViewById(R.id.side_selector);
        dataLoader = directoryLoader = loader = new Loader();

        // The drawer: a heading row, then the channel's sort fields.
        Cursor sorts = database.getSortFields(channelId);
        while (sorts.moveToNext()) {
            categoryItems.add(new SortItem(sorts.getLong(0), sorts.getString(1), sorts.getString(2), sorts.getInt(3) == 1));
        }
        sorts.close();
        ListView categoryList = (ListView) findViewById(R.id.dir_category_list);
        TextView heading = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, categoryList, false);
        heading.setText(R.string.dir_sort_by);
        categoryList.addHeaderView(heading);
        SortAdapter sortAdapter = new SortAdapter(this, categoryItems);
        categoryList.setAdapter(sortAdapter);
        categoryList.setOnItemClickListener(new DirectoryCategoryClickListener(this, sortAdapter));
        findViewById(R.id.sort_type).setOnClickListener(new DirectoryNoOpClickListener(this));
        findViewById(R.id.dir_sort_btn).setOnClickListener(new DrawerToggleListener(this, categoryList));

        receive(new DirectoryBroadcastReceiver(this), "DELETE_REQUEST", "DIR_DATA_CHANGE");
        receive(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A location came for the "GetNearby" category waiting for it.
                if (pendingCategoryId < 0) return;
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                directoryLoader.load("GetNearby");
                listHelper.setListView(listView);
                database.fetchCategory(resultHandler, pendingCategoryId);
                pendingCategoryId = -1;
            }
        }, "LOCATION_UPDATE");
        new DirectoryLoadTask(this).run();
        new Thread(new DirectoryLoadRunnable(this)).start();
    }

    void receive(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    /** Reads the channel's entries again (any thread). */
    void reloadEntries() {
        adapter.loadEntries(false, searchText, false);
        synchronized (channelList) {
            channelList.clear();
            channelList.addAll(adapter.entries);
        }
    }

    /** Draws the list (UI thread): the entries matching the search, in the chosen order. */
    void refreshView() {
        adapter.setData(searchText, channelList, false);
        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        if (adapter.getCount() == 0) new DirectoryEmptyStateUpdater(this).run();
        else findViewById(R.id.emptyText).setVisibility(View.GONE);
    }

    /** The header shows or hides the search field. */
    void onHeaderClick() {
        View search = findViewById(R.id.search_view);
        search.setVisibility(search.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void onSearchAction(TextView field) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
        searchText = field.getText().toString().trim();
        new DirectoryLoadTask(this).run();
    }

    /** The tapped entry in the kast pager, over this directory's list. */
    void openKast(long kastId) {
        DirectoryRegistry.entries = new ArrayList<>(channelList);
        Intent intent = new Intent(this, KastActivity.class);
        intent.putExtra("requestFrom", "DIRECTORY");
        intent.putExtra("kastID", kastId);
        startActivityForResult(intent, 1);
    }

    /** The contacts: for a verified mobile number only (VerifyMobileClickListener). */
    void openVerification() {
        startActivity(new Intent(this, ContactActivity.class));
    }

    /** Asks for a location fix; the waiting category runs when it comes. */
    void requestLocation() {
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_alert));
        progressDialog.setOnKeyListener(new DirectoryKeyListener(this));
        progressDialog.show();
        AppCore.AppState.requestLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the pager: the entries may have changed there.
        if (requestCode == 1 && !channelList.isEmpty()) new DirectoryRefreshRunnable(this).run();
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            pendingCategoryId = -1;
            return;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.cat_drawer);
        if (drawer.isDrawerOpen(findViewById(R.id.dir_category_list))) {
            drawer.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        for (BroadcastReceiver receiver : receivers) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
