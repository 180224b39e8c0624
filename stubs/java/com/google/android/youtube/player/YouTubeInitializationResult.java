// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android
// Player API, which no package registry serves. Only what YoutubeActivity calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why a player could not be had. Without the YouTube app's player service it is always missing. */
public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** The user can fix it by installing the service; here there is nothing to install. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
