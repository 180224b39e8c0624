/*
 * Lists a channel's or kast's subscribers, one page at a time. Pages come from the URL stored in
 * preferences under "subscribersurl". loadMore builds the page URL, fetches it on a background
 * thread, and showPage appends the rows on the UI thread. A search resets the paging state and
 * bumps generation, so replies from an older list are dropped. isLoading and lastReached stop
 * overlapping or pointless requests.
 */
package com.telbeto.edusports.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The subscribers of a channel (or of a kast) from the server's subscriber list address (the
 * registration's urlchannelsubscribers), a page at a time as the list is scrolled, searchable.
 */
public class SubscriberListActivity extends BaseActivity {
    /**
     * A page shorter than this marks the end of the list.
     */
    static final int PAGE_SIZE = 25;
    /**
     * Each is 0 when its intent extra is absent, and both are sent to the server as given.
     */
    long channelId, kastId;
    /**
     * page counts the pages already shown; generation changes on each search so a stale reply can
     * be recognised.
     */
    int page, generation;
    /**
     * isLoading allows one request at a time; lastReached stops further loads until the next
     * search.
     */
    boolean isLoading, lastReached;
    String query = "";
    /**
     * The adapter's backing list, changed only on the UI thread.
     */
    final ArrayList<String> subscribers = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_list);
        channelId = getIntent().getLongExtra("channelid", 0);
        kastId = getIntent().getLongExtra("kastid", 0);
        setSupportActionBar((Toolbar) findViewById(R.id.subscriber_toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = (ListView) findViewById(R.id.subscriber_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subscribers);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.emptyText));
        list.setOnItemClickListener(new SubscriberItemClickListener(this));
        list.setOnScrollListener(new SubscriberScrollListener(this));
        ((EditText) findViewById(R.id.search_txt)).setOnEditorActionListener(new SubscriberSearchListener(this));
        findViewById(R.id.search_btn).setOnClickListener(new SubscriberListClickListener(this));
        findViewById(R.id.clear_btn).setOnClickListener(new SubscriberListClickListener(this));
        loadMore();
    }

    /**
     * Clear empties the field first, so the search that follows lists everyone.
     */
    void handleViewClick(View v) {
        if (v.getId() == R.id.clear_btn) {
            ((EditText) findViewById(R.id.search_txt)).setText("");
        }
        search((TextView) findViewById(R.id.search_txt));
    }

    /** Starts the list again for the text typed (empty: everyone). */
    void search(TextView field) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
        query = field.getText().toString().trim();
        // Bumping generation first makes any reply still in flight be discarded when it arrives.
        generation++;
        // Reset so the in-flight request of the old search does not block the new first page.
        isLoading = false;
        page = 0;
        lastReached = false;
        subscribers.clear();
        adapter.notifyDataSetChanged();
        loadMore();
    }

    /** The next page, in the background. */
    void loadMore() {
        if (isLoading || lastReached) return;
        // Without a stored URL nothing is requested and the empty view stays.
        final String base = AppCore.prefs.getString("subscribersurl", "");
        if (base.isEmpty()) return;
        isLoading = true;
        findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
        // The server's page numbers start at 1, so after 0 loaded pages page=1 is requested.
        final String url = Uri.parse(base).buildUpon().appendQueryParameter("deviceid", AppCore.AppState.session.deviceId)
                .appendQueryParameter("channelid", String.valueOf(channelId)).appendQueryParameter("kastid", String.valueOf(kastId))
                .appendQueryParameter("page", String.valueOf(page + 1)).appendQueryParameter("pagesize", String.valueOf(PAGE_SIZE))
                .appendQueryParameter("search", query).build().toString();
        // Captured on the UI thread so the reply can be compared with the generation current when
        // it returns.
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on the worker thread; only the result goes back to the UI
                // thread.
                final ArrayList<String> found = fetch(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply from before the latest search is dropped.
                        if (gen != generation) return;
                        showPage(found);
                    }
                });
            }
        }).start();
    }

    void showPage(ArrayList<String> found) {
        isLoading = false;
        findViewById(R.id.emptyProgress).setVisibility(View.GONE);
        // A failed fetch shows a toast and ends paging for this list, so scrolling does not keep
        // retrying.
        if (found == null) {
            AppCore.AppState.session.showToast(getString(R.string.toast_noserver), 0);
            lastReached = true;
            return;
        }
        page++;
        // E.g. 25 rows leave paging open and 10 rows end it; an exact final page of 25 costs one
        // more request that returns 0 rows.
        lastReached = found.size() < PAGE_SIZE;
        subscribers.addAll(found);
        adapter.notifyDataSetChanged();
    }

    /** One page: a JSON list (or {"subscribers": list}) of {name, mobile}; null when it cannot be had. */
    static ArrayList<String> fetch(String url) {
        try {
            // Waits up to 15 s to connect and 30 s per read.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(15000);
            http.setReadTimeout(30000);
            // Any status other than 200 is treated as failure.
            if (http.getResponseCode() != 200) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            String text = body.toString("UTF-8").trim();
            // Accepts a bare array or an object holding "subscribers"; when that key is absent the
            // result is an empty list, not null.
            JSONArray list = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("subscribers");
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                String mobile = s.optString("mobile");
                // Each row is the name plus the mobile on a second line, e.g. "Ana\n555"; without
                // a mobile it is the name alone.
                rows.add(s.optString("name") + (mobile.isEmpty() ? "" : "\n" + mobile));
            }
            return rows;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
