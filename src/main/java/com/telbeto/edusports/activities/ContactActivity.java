/*
 * Shows a searchable list of kasts from the local channel database in a contact-mode adapter.
 * onCreate builds the toolbar, list and adapter, then starts ContactRefreshRunnable on a new
 * thread. loadKasts reads the summary field names and every kast row into DirectoryEntry objects
 * and posts the list to the UI thread through ContactListUpdater. Search filters the adapter in
 * place, and a kast opened with request code 1 triggers a reload when it reports that it was
 * deleted. The static DirectoryRegistry.entries is set to null on create and is cleared and set to
 * null on destroy.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.shared.adapters.ContactAdapter;
import app.channel.data.DirectoryRegistry;
import app.channel.model.DirectoryEntry;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.views.AlphaSideSelector;

import java.util.ArrayList;

public class ContactActivity extends BaseActivity {
    ChannelDatabase database;
    ListView contactList;
    ContactAdapter adapter;
    AlphaSideSelector sideSelector;
    /**
     * Guards against overlapping loads: loadKasts sets it at the start and clears it only after
     * posting the list update.
     */
    boolean isLoading = false;
    /**
     * Holds the search box text from the last search call, including an empty string.
     */
    String searchText = "";

     /**
      * An empty query returns early and leaves the current filter in place. Otherwise the
      * empty-view text switches to the no-result message, the keyboard is hidden for the given
      * view's window, and the adapter filters its rows.
      */
     void search(View view) {
        EditText searchbox = (EditText) findViewById(R.id.search_txt);
        this.searchText = searchbox.getText().toString();
        if (this.searchText.isEmpty()) {
            return;
        }
        ((TextView) findViewById(R.id.emptyText)).setText(R.string.no_content_search_result_cabinet);
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        this.adapter.filter(this.searchText);
    }

     /**
      * Builds the full kast list on the calling thread and hands it to the UI thread. A call made
      * while another load is running returns at once.
      */
     void loadKasts() {
        if (this.isLoading) {
            return;
        }
        this.isLoading = true;
        ArrayList<DirectoryEntry> arrayList = new ArrayList();
        Cursor cursorsum = this.database.getSummaryFields();
        // Stays null when there are no summary fields, and that null is then passed to every entry
        // and to the adapter.
        String[] strArr = null;
        if (cursorsum.moveToFirst()) {
            // Sized from the row count so that each summary field name gets one slot; for example,
            // 3 rows fill indices 0 to 2.
            strArr = new String[cursorsum.getCount()];
            int i = 0;
            do {
                int i2 = i + 1;
                strArr[i] = cursorsum.getString(cursorsum.getColumnIndex("SummaryFieldName"));
                i = i2;
            } while (cursorsum.moveToNext());
        }
        cursorsum.close();
        Cursor newsCursor = this.database.getKasts(0);
        if (newsCursor.moveToFirst()) {
            do {
                // Each kast row becomes one DirectoryEntry. Column indexes are looked up again for
                // every row, and the same strArr goes into every entry.
                arrayList.add(new DirectoryEntry(newsCursor.getString(newsCursor.getColumnIndex("Title")), newsCursor.getLong(newsCursor.getColumnIndex("KastServerID")), newsCursor.getLong(newsCursor.getColumnIndex("_id")), newsCursor.getInt(newsCursor.getColumnIndex("URLPath")), newsCursor.getInt(newsCursor.getColumnIndex("URLType")), newsCursor.getString(newsCursor.getColumnIndex("URL")), newsCursor.getString(newsCursor.getColumnIndex("MediaPath")), newsCursor.getInt(newsCursor.getColumnIndex("IsMediaDownloading")), newsCursor.getString(newsCursor.getColumnIndex("Description")), strArr, null, null, newsCursor.getInt(newsCursor.getColumnIndex("IsRead")), newsCursor.getInt(newsCursor.getColumnIndex("IsMarkedRead")), newsCursor.getInt(newsCursor.getColumnIndex("IsBookMarked")), newsCursor.getInt(newsCursor.getColumnIndex("HasNewUpdate")), newsCursor.getLong(newsCursor.getColumnIndex("ChannelID")), newsCursor.getString(newsCursor.getColumnIndex("ChannelName")), newsCursor.getInt(newsCursor.getColumnIndex("KastCategeory")), newsCursor.getInt(newsCursor.getColumnIndex("IsDeleted")), newsCursor.getString(newsCursor.getColumnIndex("ChannelHandle")), newsCursor.getInt(newsCursor.getColumnIndex("IsKastShareable")), newsCursor.getLong(newsCursor.getColumnIndex("KastsChannelServerID")), newsCursor.getInt(newsCursor.getColumnIndex("KastChatType")), newsCursor.getInt(newsCursor.getColumnIndex("KastChatStatus")), newsCursor.getInt(newsCursor.getColumnIndex("KastChatUserStatus")), newsCursor.getInt(newsCursor.getColumnIndex("ChatUnreadCount")), newsCursor.getLong(newsCursor.getColumnIndex("LastChatThreadID")), newsCursor.getString(newsCursor.getColumnIndex("chatmobilenumber")), newsCursor.getInt(newsCursor.getColumnIndex("ChannelType")), newsCursor.getString(newsCursor.getColumnIndex("ReceivedOn")), newsCursor.getInt(newsCursor.getColumnIndex("ChannelDirectoryType")), newsCursor.getInt(newsCursor.getColumnIndex("AuthorType")), newsCursor.getString(newsCursor.getColumnIndex("KastUpdatedOn")), newsCursor.getString(newsCursor.getColumnIndex("LocationLat")), newsCursor.getString(newsCursor.getColumnIndex("LocationLong")), newsCursor.getInt(newsCursor.getColumnIndex("KastContentType"))));
            } while (newsCursor.moveToNext());
        }
        newsCursor.close();
        // The adapter gets the summary field names before the new rows are posted.
        this.adapter.setSummaryFields(strArr);
        // If isLoading was cleared elsewhere while the rows were read, the results are dropped and
        // the shared registry is emptied instead of being posted.
        if (!this.isLoading) {
            if (DirectoryRegistry.entries != null) {
                DirectoryRegistry.entries.clear();
            }
            DirectoryRegistry.entries = null;
            return;
        }
        // The flag is cleared right after posting, not after ContactListUpdater has run.
        runOnUiThread(new ContactListUpdater(this, arrayList));
        this.isLoading = false;
    }

     /**
      * Installs the contact toolbar as the action bar with an empty built-in title and an up
      * arrow. The label goes in a separate title view, and the toolbar, its icons, the overflow
      * button and the title are tinted.
      */
     void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.contact_toolbar_title)).setText(getString(R.string.contact_activity_label));
        ViewUtils.applyToolbarColor(toolbar);
        ViewUtils.applyToolbarIconColor(toolbar);
        ViewUtils.applyToolbarOverflowColor(toolbar);
        ViewUtils.applyTitleColor(findViewById(R.id.contact_toolbar_title));
        // These app codes use their own toolbar background
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
    }

     /**
      * Rounds the search box corners, clears its text and routes editor actions to
      * SearchEditorListener.
      */
     void setupSearch() {
        ViewUtils.applyRoundedBackground(findViewById(R.id.search_view), 10);
        ((EditText) findViewById(R.id.search_txt)).setText("");
        ((EditText) findViewById(R.id.search_txt)).setOnEditorActionListener(new SearchEditorListener(this));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 matches openKast. The list reloads only when the opened kast reports that
        // it was deleted; Back returns no intent.
        if (requestCode == 1 && intent != null && intent.getBooleanExtra("isKastDeleted", false)) {
            // This reload runs on the main thread, because onActivityResult is called there.
            loadKasts();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setupToolbar();
        this.contactList = (ListView) findViewById(R.id.contentList);
        // Drops any entries left over from an earlier screen before this list is filled.
        DirectoryRegistry.entries = null;
        this.contactList.setEmptyView(findViewById(R.id.empty));
        this.sideSelector = (AlphaSideSelector) findViewById(R.id.side_selector);
        this.database = new ChannelDatabase(AppCore.instance);
        // The adapter starts with no data. contactMode is set before the adapter is attached to
        // the list.
        this.adapter = new ContactAdapter(this, null, 1);
        this.adapter.contactMode = true;
        this.contactList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.contactList.setOnItemClickListener(new ContactItemClickListener(this));
        // The database and adapter are assigned before this thread starts, because loadKasts uses
        // both.
        new Thread(new ContactRefreshRunnable(this)).start();
        setupSearch();
        // FLAG_SECURE: keep the screen out of screenshots and recents
        if (AppSettings.secureScreen == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(8192, 8192);
        }
    }

    /**
     * Clears the shared registry and sets it to null so its entries do not outlive this screen.
     */
    protected void onDestroy() {
        if (DirectoryRegistry.entries != null) {
            DirectoryRegistry.entries.clear();
        }
        DirectoryRegistry.entries = null;
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the toolbar up arrow. It acts like Back, and the event
        // still goes on to the superclass.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens one kast tagged as coming from the contact list. Request code 1 is the code that
     * onActivityResult checks for a deletion.
     */
    public void openKast(long kastID) {
        Intent intent = new Intent(this, KastActivity.class);
        intent.putExtra("requestFrom", "CONTACT");
        intent.putExtra("kastID", kastID);
        startActivityForResult(intent, 1);
    }
}
