package com.telbeto.edusports.utils;

import android.app.Activity;
import android.content.Intent;

import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.SearchActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

/**
 * Leaving the intro: a user without any channel yet is taken to the channel directory to find
 * one, where the app offers it (homeScreen 0), instead of to an empty home screen. Until the
 * onboarding is done (the launch router leads elsewhere than home), the caller hands on to it.
 */
public class ChannelLoader {
    private final Activity activity;

    public ChannelLoader(Activity activity) {
        this.activity = activity;
    }

    /** True when it ended the intro and opened the directory; false leaves the next step to the caller. */
    public boolean load() {
        ChannelDatabase database = new ChannelDatabase(activity);
        if (AppSettings.homeScreen != 0 || database.hasSubscribedChannels()
                || !AppCore.AppState.manager.nextScreen().endsWith("HomeActivity")) return false;
        database.saveIntroState(1);
        AppCore.AppState.manager.introState = 1;
        new AppEventLogger(activity).logEvent("B");
        Intent directory;
        if (AppSettings.appType != 8) {
            directory = new Intent(activity, SearchActivity.class);
        } else {
            directory = new Intent(activity, GalleryHomeActivity.class).putExtra("FragmentToPlace", "SubscribedChannel");
        }
        activity.startActivity(directory);
        activity.finish();
        return true;
    }
}
