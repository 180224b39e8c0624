package com.telbeto.edusports.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telbeto.edusports.core.basecore.AppCore;

/** "Upgrade": opens the server's download link, or the app's store page, and closes the splash. */
class UpgradeClickListener implements DialogInterface.OnClickListener {
    final Flashscreen flashscreen;

    UpgradeClickListener(Flashscreen flashscreen) {
        this.flashscreen = flashscreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = AppCore.AppState.core.upgradeUrl;
        if (url == null || url.isEmpty()) url = "market://details?id=" + flashscreen.getPackageName();
        try {
            flashscreen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No store app installed: the web store page instead
            flashscreen.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url.replace("market://details?id=", "https://play.google.com/store/apps/details?id="))));
        }
        flashscreen.finish();
    }
}
