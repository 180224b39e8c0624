/*
 * Handles SKIP on the upgrade dialog by resetting threads, refreshing settings, starting
 * auto-delete and clearing notifications, then finishing the splash screen.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.receivers.LKKastAutoDelete;

/** "SKIP" on the upgrade dialog: the start goes on as without an upgrade (FlashscreenStartupTask). */
class SkipClickListener implements DialogInterface.OnClickListener {
    final Flashscreen flashscreen;

    SkipClickListener(Flashscreen flashscreen) {
        this.flashscreen = flashscreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each step runs on the UI thread before finish, in this order.
        new ChannelDatabase(AppCore.AppState).resetThreads(0);
        AppCore.AppState.settings.refreshState();
        new LKKastAutoDelete().startAutoDelete();
        flashscreen.clearNotifications();
        flashscreen.finish();
    }
}
