/*
 * Handles the response to a script-settings request. It compares the version in jssettings with
 * the manager's jsVersion and starts an ExpiryTimer download when the server version is newer or
 * nothing has been downloaded yet. Progress and failures are only logged.
 */
package com.telbeto.edusports.activities;

import android.util.Log;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ExpiryTimer;

import org.json.JSONObject;

class GalleryHomeJsListener implements ApiCallback {
    final GalleryHomeActivity activity;

    GalleryHomeJsListener(GalleryHomeActivity activity) {
        this.activity = activity;
    }

        @Override
    public void onStart() {

        }

        @Override
        public void onSuccess(String tag, JSONObject jsonObject, String responseString) {
        JSONObject jsSettings = jsonObject.optJSONObject("jssettings");
            // currentState stays 0 when jssettings is absent, and optDouble also gives 0 for a
            // missing or non-numeric version.
            double currentState = 0;
        // jsVersion must parse as a number, or parseDouble throws before the settings are
        // examined.
        double newState = Double.parseDouble(AppCore.AppState.manager.jsVersion);
        if (jsSettings != null) {
            currentState = jsSettings.optDouble("version", 0);
        }
        // Without settings there is no download URL to fetch
        if (jsSettings != null && ((currentState > newState) || (!AppCore.AppState.manager.jsDownloaded))) {
                    // Reached when the server version is higher, for example 1.2 over a local 1.1,
                    // or when jsDownloaded is false even at equal versions. The version is passed
                    // as text, so 1.2 becomes "1.2".
                    new ExpiryTimer(AppCore.AppState, jsSettings.optString("downloadurl"), currentState + "");
        }
    }

        @Override
    public void onProgress(String tag, long progress, long total) {
            Log.v("JSMOB", progress + "/" + total);

        }

        @Override
        public void onFailure(String tag, int failureCode, String errorResponse, String responseString) {
            Log.v("JSMOB",errorResponse);
        }


        @Override
    public void onCancelled() {

        }

}
