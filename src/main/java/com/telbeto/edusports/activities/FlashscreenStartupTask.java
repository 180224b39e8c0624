/*
 * Decides the splash screen's next step. On a first start (no device id and initState 0) it loads
 * resources and calls loadData. Otherwise it loads resources and either shows the upgrade dialog,
 * or refreshes state, starts kast auto-delete, clears notifications and closes the splash
 * activity.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.ResourceLoader;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.receivers.LKKastAutoDelete;

class FlashscreenStartupTask implements Runnable {
    final Flashscreen flashscreen;

    FlashscreenStartupTask(Flashscreen activity) {
        flashscreen = activity;
    }

    @Override
    public void run() {

        ViewUtils settings = AppCore.AppState.settings;

        if (settings.deviceId == null && settings.initState == 0) {

            ResourceLoader id = new ResourceLoader();
            id.load(AppCore.AppState.getResources());
            flashscreen.loadData();

        } else {

            ResourceLoader id = new ResourceLoader();
            id.load(AppCore.AppState.getResources());

            // The upgrade dialog appears only when updateFlag is set and serverVersion is above
            // 209. With updateFlag set and a version of 209 or less, threads are reset with
            // resetThreads(0) and startup continues.
            if (AppCore.AppState.settings.updateFlag != 0
                    && AppCore.AppState.settings.serverVersion > 209) {
                flashscreen.showUpgradeDialog();

            } else {
                if (AppCore.AppState.settings.updateFlag != 0) {
                    ChannelDatabase cdb = new ChannelDatabase(AppCore.AppState);
                    cdb.resetThreads(0);
                }
                AppCore.AppState.settings.refreshState();
                // Auto-delete kasts
                new LKKastAutoDelete().startAutoDelete();
                flashscreen.clearNotifications();
                flashscreen.finish();// Exit the activity

            }
        }
    }
}
