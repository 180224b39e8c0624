/*
 * Builds the settings rows from app-wide flags and from the channel open on the home screen. Each
 * row gets a fixed id, which SettingItemClickListener dispatches on. The profile header is redrawn
 * on every resume. Sign-out clears the session and the stored photo, then posts a task that leaves
 * the screen. A result for request 1111 is passed back unchanged to this screen's caller.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.channel.model.ChannelData;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppConstant;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * The settings list: a profile header, rows by id (SettingItemClickListener routes ids 1 to 14)
 * and sign out. Rows 10 and 13 belong to the gallery app (type 8); row 14 to the channel open on
 * the home screen.
 */
public class SettingListActivity extends BaseActivity {
    Activity activity;
    /** The session: sends the gallery sync request. */
    NetworkChecker syncClient;
    /**
     * Read once in onCreate. When it is null, row 14 is left out and the click listener receives
     * null.
     */
    ChannelData channelInfo;

    /** One settings row: its id for SettingItemClickListener and its label. */
    static class Row {
        /**
         * Used as the adapter's item id, so the click listener sees the row's id rather than its
         * list position, even when optional rows are skipped.
         */
        final int id;
        final String label;

        Row(int id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * ArrayAdapter with simple_list_item_1 shows each item's toString, so this supplies the
         * row's visible text.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        activity = this;
        syncClient = AppCore.AppState.session;
        setSupportActionBar((Toolbar) findViewById(R.id.setting_toolbar));
        getSupportActionBar().setTitle(getString(R.string.title_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be read before the rows are built, because whether row 14 appears depends on it.
        channelInfo = openChannel();

        final ArrayList<Row> rows = new ArrayList<>();
        rows.add(new Row(1, getString(R.string.setting_profile)));
        rows.add(new Row(2, getString(R.string.setting_location)));
        rows.add(new Row(3, getString(R.string.setting_media_download)));
        rows.add(new Row(4, getString(R.string.setting_notifications)));
        // Optional rows are added only when their setting holds, so list positions shift while ids
        // stay fixed. For example, with no privacy URL, About (id 6) sits at position 4 instead of
        // 5.
        if (!AppConstant.privacyPolicyURL.isEmpty()) rows.add(new Row(5, getString(R.string.setting_privacy)));
        rows.add(new Row(6, getString(R.string.setting_about)));
        if (!AppSettings.feedbackEmail.isEmpty()) rows.add(new Row(7, getString(R.string.setting_feedback)));
        if (AppSettings.paymentEnabled == 1) rows.add(new Row(8, getString(R.string.setting_payments)));
        rows.add(new Row(9, getString(R.string.setting_share)));
        if (AppSettings.appType == 8) rows.add(new Row(10, getString(R.string.setting_gallery)));
        rows.add(new Row(11, getString(R.string.setting_bookmarks)));
        rows.add(new Row(12, getString(R.string.setting_unread)));
        if (AppSettings.appType == 8) rows.add(new Row(13, getString(R.string.setting_refresh_gallery)));
        if (channelInfo != null) rows.add(new Row(14, getString(R.string.setting_channel_log)));

        ListView list = findViewById(R.id.setting_list);
        list.setAdapter(new ArrayAdapter<Row>(this, android.R.layout.simple_list_item_1, rows) {
            // Reports the row id as the item id, which onItemClick then receives as its id
            // argument.
            @Override
            public long getItemId(int position) {
                return getItem(position).id;
            }

            // True because each id belongs to exactly one row, and the list is built once in
            // onCreate.
            @Override
            public boolean hasStableIds() {
                return true;
            }
        });
        // The listener gets the same channel object that decided row 14, read once when the screen
        // was created.
        list.setOnItemClickListener(new SettingItemClickListener(this, channelInfo));
        findViewById(R.id.setting_profile_header).setOnClickListener(new OpenProfileClickListener(this));
        findViewById(R.id.setting_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSignOut();
            }
        });
    }

    /**
     * The name and photo are reloaded on every resume, so changes made in another screen show on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProfile();
    }

    /** The channel open on the home screen (its log is row 14); null when none is. */
    private ChannelData openChannel() {
        // An id of 0 means no channel is selected on the home screen, so no database query is
        // made.
        if (HomeActivity.selectedChannelId == 0) return null;
        Cursor c = new ChannelDatabase(this).getChannel(HomeActivity.selectedChannelId);
        try {
            // A selected id with no stored row also gives null, which hides row 14.
            if (!c.moveToFirst()) return null;
            // Only the local id, server id, name and description come from the row; every other
            // argument is passed as zero, an empty string or null.
            return new ChannelData((int) HomeActivity.selectedChannelId, c.getLong(c.getColumnIndexOrThrow("ChannelServerID")),
                    c.getString(c.getColumnIndexOrThrow("ChannelName")), "", "", 0, 0, "", 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, null, "", 0, 0, 0, 0, 0, "", "", 0, 0, null, null, c.getString(c.getColumnIndexOrThrow("ChannelDesc")), 0, 0);
        } finally {
            // Closed on every path, including the early null return and an exception from a
            // missing column.
            c.close();
        }
    }

    /** The header: the user's name and profile photo. */
    void showProfile() {
        ((TextView) findViewById(R.id.setting_profile_name)).setText(AppCore.AppState.session.getUserName());
        // Same relative path that sign-out deletes, so after sign-out the default icon is shown.
        File photo = new File(getFilesDir(), "LK/profile/pphoto.jpeg");
        ImageView view = findViewById(R.id.setting_profile_photo);
        if (photo.exists()) view.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
        else view.setImageResource(android.R.drawable.ic_menu_myplaces);
    }

    /** Sign out: the session and the profile photo are cleared, then every screen closes and the start screen opens. */
    void confirmSignOut() {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setMessage(R.string.sign_out_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is cleared first and the stored photo deleted. The exit task
                        // is posted to a handler on this thread, so it runs after this click
                        // callback returns.
                        AppCore.AppState.clearSession();
                        new File(getFilesDir(), "LK/profile/pphoto.jpeg").delete();
                        new Handler().post(new SignOutDelayedTask(SettingListActivity.this));
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1111 forwards its result; results of other requests are not passed on.
        super.onActivityResult(requestCode, resultCode, data);
        // The unread list's answer goes on to the home screen, which opened this one with 1111.
        if (requestCode == 1111) setResult(resultCode, data);
    }
}
