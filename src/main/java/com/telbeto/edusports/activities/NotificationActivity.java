/*
 * Settings screen for notifications. onCreate sets two switches from the shared session state, and
 * their listeners write changes into the ChannelDatabase settings. onPause reads those settings
 * back into the session and persists them to AppCore.prefs, so the session is refreshed from the
 * database each time the screen is left.
 */
package com.telbeto.edusports.activities;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Notification settings: notifications on or off, and their sound (off = silent). The switches
 * store them in the database ("notification", "notificationmute"); on leaving the screen they go
 * to the session and its preferences, where the message handler reads them.
 */
public class NotificationActivity extends BaseActivity {
    private ChannelDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.notify_toolbar));
        getSupportActionBar().setTitle(getString(R.string.setting_notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = new ChannelDatabase(this);
        NetworkChecker session = AppCore.AppState.session;
        SwitchCompat enabled = findViewById(R.id.notify_enable_switch), sound = findViewById(R.id.notify_sound_switch);
        enabled.setChecked(session.notificationsEnabled);
        // The sound switch shows the inverse of silentMode, and it starts disabled while
        // notifications are off.
        sound.setChecked(!session.silentMode);
        sound.setEnabled(session.notificationsEnabled);
        enabled.setOnCheckedChangeListener(new NotificationSwitchListener(this, sound, database));
        sound.setOnCheckedChangeListener(new NotificationUnsetListener(this, database));
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkChecker session = AppCore.AppState.session;
        // A null or any value other than "0" counts as enabled, while only "1" turns silent mode
        // on, so missing settings mean enabled and audible.
        session.notificationsEnabled = !"0".equals(database.getSetting("notification"));
        session.silentMode = "1".equals(database.getSetting("notificationmute"));
        AppCore.prefs.edit().putBoolean("notifications", session.notificationsEnabled).putBoolean("silent", session.silentMode).apply();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
