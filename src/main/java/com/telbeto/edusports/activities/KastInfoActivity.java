/*
 * Screen that lists per-message info for one kast, chosen by the channel id and server kast id in
 * the launching Intent. On creation it reads the stored sync flag, asks ChannelDatabase to sync
 * only when the flag is false, and at once shows whatever rows the database holds. A local
 * KAST_STATISTICS broadcast makes it read the database again and redraw the list, so statistics
 * that arrive later appear without reopening the screen. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.core.adapter.KastInfoAdapter;
import app.common.core.model.MessageInfo;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppSettings;

import java.util.ArrayList;

public class KastInfoActivity extends BaseActivity {
    ListView listView;
    KastInfoAdapter adapter;
    ChannelDatabase dbHelper;
    ArrayList<MessageInfo> messages;
    String kastTitle;
    TextView titleView;
    Boolean isSynced;
    long channelId, serverKastId;
    /** Statistics that arrive while the screen is open are shown at once. */
    final BroadcastReceiver statisticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInfo();
        }
    };

    /**
     * Builds a bundle with the channel id and server kast id and passes it to syncKastInfo, but
     * only while isSynced is false.
     */
    public void loadInfo() {
        if(!isSynced) {
            Bundle b = new Bundle();
            b.putLong("channelid", channelId);
            b.putLong("serverKastID", serverKastId);
            dbHelper.syncKastInfo(b);
        }
    }

    /**
     * Each call reads a fresh list from the database and replaces the adapter rather than changing
     * the old one, so repeated broadcasts always show the current rows. It also sets the title
     * again.
     */
    public void showInfo() {
        titleView.setText(kastTitle);
        messages = dbHelper.getKastInfo(channelId, serverKastId);
        adapter = new KastInfoAdapter(KastInfoActivity.this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kast_info);
        titleView = (TextView)findViewById(R.id.kinfo_title);
        listView = (ListView)findViewById(R.id.kinfo_listview);
        Toolbar tb = (Toolbar) findViewById(R.id.kinfo_toolbar);
        setSupportActionBar(tb);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("Message Info");
        }
        // When secureMode is 1 the window gets FLAG_SECURE, which keeps its content out of
        // screenshots and off non-secure displays.
        if(AppSettings.secureMode==1)
        {  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // For two specific app codes the toolbar gets a different background drawable.
        if(getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            tb.setBackground(getResources().getDrawable(R.drawable.uster));
        }

        Intent intent = getIntent();
        // A missing channel id or server kast id defaults to 0.
        channelId = intent.getLongExtra("channelid", 0);
        serverKastId = intent.getLongExtra("serverKastID", 0);
        kastTitle = intent.getStringExtra("kast_title");
        dbHelper = new ChannelDatabase(KastInfoActivity.this);
        // The flag is read once here, and loadInfo relies on that value; nothing in this class
        // reads it again.
        isSynced = dbHelper.isKastInfoSynced(channelId, serverKastId);
        // Registering before loadInfo means a KAST_STATISTICS broadcast sent during or after the
        // sync request reaches this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(statisticsReceiver, new IntentFilter("KAST_STATISTICS"));
        loadInfo();
        // showInfo runs right after the sync request, so rows already stored appear even while a
        // sync is still pending.
        showInfo();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statisticsReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
