/*
 * Lets the user pick a form for a channel and returns its formItemId to the caller. onCreate
 * styles the toolbar, reads serverChannelID and channelType from the intent, and lists the
 * channel's form items from ChannelDatabase. For channel types other than 3 and 7, a Default entry
 * is put first. Tapping a row finishes with RESULT_OK and that item's id; leaving by back or the
 * home arrow sets no result.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;

import adapter.FormListAdapter2;
import app.channel.model.ChannelItem;

import java.util.ArrayList;

public class FormSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    ListView itemList;
    FormListAdapter2 adapter;
    /**
     * Set from the serverChannelID extra in setupList, which must run before loadForms reads it;
     * it stays 0 when the extra is absent.
     */
    long serverChannelId = 0L;


    /**
     * A null item finishes without calling setResult, so the caller receives the activity's
     * default result, RESULT_CANCELED, with no data.
     */
    public void finishWithForm(ChannelItem selectedItem) {
        if (selectedItem != null) {
            Intent result = new Intent();
            result.putExtra("formItemId", selectedItem.formItemId);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView titleTv =((TextView) findViewById(R.id.a_h_toolbar_title));
        titleTv.setText(R.string.select_form);

        ViewUtils.styleToolbar(toolbar);
        ViewUtils.styleToolbarIcons(toolbar);
        ViewUtils.setupToolbarTheme(toolbar);
        ViewUtils.styleTitleView(findViewById(R.id.a_h_toolbar_title));
        // The app codes USTR and USTE replace the styled toolbar background with a drawable, after
        // the ViewUtils styling has run.
        if (getString(R.string.config_appcode).equals("USTR") ||
                getString(R.string.config_appcode).equals("USTE"))
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        if (AppSettings.windowFlagMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        setupList();
        loadForms();
    }

    void setupList() {
        itemList = (ListView) findViewById(R.id.contentList);
        itemList.setEmptyView(findViewById(R.id.empty));
        serverChannelId = getIntent().getLongExtra("serverChannelID", 0);
        itemList.setOnItemClickListener(this);

    }

    void loadForms() {
        int type = getIntent().getIntExtra("channelType", 0);

        // The null check below covers only the branch that adds the Default row; for types 3 and 7
        // the database result reaches the adapter exactly as returned.
        ArrayList<ChannelItem> items = new ChannelDatabase(this).getFormItems(serverChannelId);
        // Example: channelType 3 lists only stored forms, while channelType 0, the default when
        // the extra is missing, lists Default followed by the stored forms.
        if (type != 7 && type != 3) {

            if (items == null)
                items = new ArrayList<ChannelItem>();

            //add default form at top of list for other channel types
            items.add(0, new ChannelItem(0,
                    0,
                    0, "",
                    "",
                    "",
                    "",
                    "Default",
                    0,
                    0,
                    0)
            );
        }
        adapter = new FormListAdapter2(this, items);
        itemList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelItem selectedItem = (ChannelItem) parent.getItemAtPosition(position);
        finishWithForm(selectedItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow behaves like back; with no break the switch simply ends, and the super
        // call runs for every menu item.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
