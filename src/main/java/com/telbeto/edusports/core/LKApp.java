package com.telbeto.edusports.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

/** The Application the manifest names: sets up the core before any screen or service runs. */
public class LKApp extends AppCore {

    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new FontAwesomeModule());
        AppCore.AppState = appState = state = AppCore.instance = this;
        com.telbeto.edusports.core.basecore.AppState.instance = this;
        prefs = preferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        core = checker = settings = config = session = viewUtils = networkChecker = notifier = deviceHelper = manager
                = toaster = utils = controller = account = service = messages = userData = dataStore = commonUtils = new NetworkChecker(this);
        AppSettings.apiContext = AppSettings.downloadQueue = this;
        new ResourceLoader().load(getResources());
        core.restoreSession();
        // The server's answer to a registration waiting for approval.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prefs.edit().putInt("regstatus", intent.getIntExtra("regstatus", 0)).apply();
                core.restoreSession();
            }
        }, new IntentFilter("LK.DEVICE.APPROVAL.UPDATE"), true);
        // The XMPP engine broadcasts a lost or failed connection; it connects again (with its back-off).
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                XmppClient.getInstance(context).connectAsync();
            }
        }, new IntentFilter("onXmppConnectionLost"), false);
    }

    /** A chat screen opened: the chat lists reload when shown again. */
    public void setChatActive() {
        needsRefresh = 1;
    }

    /** A thread was read: unread counts change. */
    public void refreshChatList() {
        updateUnreadBadge();
    }
}
