/*
 * Shows the settings screen (SettingsFragment) for a channel stored on the device, with arguments
 * built from its database row by argsOf, and a menu action that deletes the channel's downloaded
 * media. onCreate reads the row for "channelID". If there is none, it shows a toast and finishes;
 * otherwise it adds the fragment only on first creation and looks up the restored one after a
 * recreation. onResume passes isSubscribed to the fragment each time the screen comes back.
 */
package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.kast.channel.ui.SettingsFragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;

import java.io.File;

/**
 * Channel info of a stored channel ("channelID" = its local id): the subscription screen in its
 * "ChannelViewActivity" form, with the channel's own settings. Tapping the icon opens the channel
 * when subscribed ("isSubscribed"), or just closes this screen when opened from it ("finish").
 */
public class ChannelViewActivity extends BaseActivity {
    long channelId;
    /**
     * optionChecked starts true to match the pre-ticked chat-media box, and it is reset to true
     * each time the delete dialog opens.
     */
    boolean isSubscribed, optionChecked = true;
    SettingsFragment fragment;

    /** The subscription screen's arguments for a stored channel (cursor on its row). */
    static Bundle argsOf(Cursor c, boolean finish) {
        Bundle b = new Bundle();
        b.putString("requestFrom", "ChannelViewActivity");
        b.putLong("serverChannelID", c.getLong(c.getColumnIndexOrThrow("ChannelServerID")));
        b.putString("channelName", c.getString(c.getColumnIndexOrThrow("ChannelName")));
        b.putString("channelHandle", c.getString(c.getColumnIndexOrThrow("ChannelHandle")));
        b.putString("channelDescription", c.getString(c.getColumnIndexOrThrow("ChannelDesc")));
        b.putInt("ChannelType", c.getInt(c.getColumnIndexOrThrow("ChannelType")));
        String logoUrl = c.getString(c.getColumnIndexOrThrow("ChannelLogoUrl")), logo = c.getString(c.getColumnIndexOrThrow("ChannelLogo"));
        // The icon URL is ChannelLogoUrl when it is non-empty, else ChannelLogo only if it holds
        // "://", else "". So a logoUrl of "" with a logo of "icon.png" gives "".
        b.putString("channelIconURL", !logoUrl.isEmpty() ? logoUrl : logo.contains("://") ? logo : "");
        b.putString("channelcategory", c.getString(c.getColumnIndexOrThrow("ChannelCategory")));
        b.putInt("subscriberCount", c.getInt(c.getColumnIndexOrThrow("SubscriberCount")));
        b.putInt("isMobileVerifcationRequired", c.getInt(c.getColumnIndexOrThrow("IsMVR")));
        b.putInt("islocr", c.getInt(c.getColumnIndexOrThrow("isLocationReq")));
        b.putLong("introFormID", c.getLong(c.getColumnIndexOrThrow("IntroFormID")));
        b.putInt("hasgroups", c.getInt(c.getColumnIndexOrThrow("HasGroups")));
        b.putString("groupalias", c.getString(c.getColumnIndexOrThrow("GroupAlias")));
        b.putInt("authorType", c.getInt(c.getColumnIndexOrThrow("AuthorType")));
        // Passed through from the intent's "finish" extra, false when that extra is absent.
        b.putBoolean("finish", finish);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_view);
        channelId = getIntent().getLongExtra("channelID", 0);
        isSubscribed = getIntent().getBooleanExtra("isSubscribed", false);
        setSupportActionBar((Toolbar) findViewById(R.id.cv_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Cursor c = new ChannelDatabase(this).getChannel(channelId);
        // When no row exists, the toast is cancelled after 1500 ms by ChannelToastCancelRunnable
        // and the screen finishes; the return keeps the empty cursor from being read.
        if (!c.moveToFirst()) {
            c.close();
            Toast toast = Toast.makeText(this, R.string.channel_not_subscribed, Toast.LENGTH_SHORT);
            toast.show();
            new Handler().postDelayed(new ChannelToastCancelRunnable(this, toast), 1500);
            finish();
            return;
        }
        getSupportActionBar().setTitle(c.getString(c.getColumnIndexOrThrow("ChannelName")));
        // The fragment is created only on first creation; commitNow attaches it at once, so
        // onResume already finds it set.
        if (savedInstanceState == null) {
            fragment = new SettingsFragment();
            fragment.setArguments(argsOf(c, getIntent().getBooleanExtra("finish", false)));
            getSupportFragmentManager().beginTransaction().replace(R.id.cv_container, fragment).commitNow();
        } else {
            // After a recreation the fragment manager's restored fragment is reused; if none is
            // found, onResume skips it because of its null check.
            fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.cv_container);
        }
        // The cursor is closed only after argsOf and the title have read from it.
        c.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon opens the channel of a subscription (after the views were bound).
        if (fragment != null) fragment.setSubscribePending(isSubscribed);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built in code, with one item whose id is menu_item_delete_media.
        menu.add(0, R.id.menu_item_delete_media, 0, R.string.delete_media_confirm);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_item_delete_media) {
            optionChecked = true;
            // The single choice starts ticked; ChannelViewCheckListener receives the tick changes,
            // and delete runs deleteMedia.
            new AlertDialog.Builder(this, R.style.AlertDialogLight)
                    .setTitle(R.string.delete_media_confirm)
                    .setMultiChoiceItems(new String[]{getString(R.string.delete_chat_media_confirm)}, new boolean[]{true}, new ChannelViewCheckListener(this))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMedia();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Deletes the channel's downloaded media (and its chat media when that option stays ticked). */
    void deleteMedia() {
        ChannelDatabase database = new ChannelDatabase(this);
        // Channel media is always deleted; chat media only when optionChecked is still true.
        database.deleteMedia(channelId);
        if (optionChecked) {
            Cursor chatMedia = database.getChatMedia(channelId);
            while (chatMedia.moveToNext()) {
                // Each file is found at the files directory plus LK/Chat/<PThreadID>/<MediaPath>:
                // thread 42 with "a.mp3" gives …/LK/Chat/42/a.mp3.
                new File(getFilesDir() + "/LK/Chat/" + chatMedia.getLong(chatMedia.getColumnIndexOrThrow("PThreadID")) + "/"
                        + chatMedia.getString(chatMedia.getColumnIndexOrThrow("MediaPath"))).delete();
            }
            chatMedia.close();
        }
    }
}
