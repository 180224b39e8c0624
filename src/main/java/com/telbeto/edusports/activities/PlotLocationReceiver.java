/*
 * Broadcast receiver that turns replies about tracks and location history into map updates on the
 * plot location activity. The action picks the branch, and each reply carries an int status where
 * 1 means data is present, plus a JSON array string that Gson parses before handing it to the
 * activity. Most paths close a progress dialog still showing, and history failures add a
 * no-history toast.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

class PlotLocationReceiver extends BroadcastReceiver {
    final PlotLocationActivity activity;

    PlotLocationReceiver(PlotLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intent_string = intent.getAction();
        // Any action other than these two falls through the switch with no effect.
        switch (intent_string) {
            case "AVAILABLE_TRACKS":
                if (intent.getIntExtra("status", 0) == 1) {
                    try {
                        JsonParser parser = new JsonParser();
                        // The cast needs the payload to parse to a JSON array; a parse error or a
                        // non-array value lands in the catch, which only closes the dialog.
                        JsonArray array = (JsonArray) parser.parse(intent.getStringExtra("trackinfo"));
                        activity.showTracks(array);
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception e6) {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    }
                } else {
                    // Any status other than 1 clears the tracks by passing null.
                    activity.setTracks(null);
                }
                break;
            case "LOCATION_HISTORY":
                // Needs status 1 and a non-empty locationdata string; anything else goes to the
                // no-history branch below.
                if (intent.getIntExtra("status", 0) == 1 && intent.getStringExtra("locationdata") != null && !intent.getStringExtra("locationdata").isEmpty()) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonArray array = (JsonArray) parser.parse(intent.getStringExtra("locationdata"));
                        // A false result from plotHistory counts as an empty history and gets the
                        // same toast as the failure paths.
                        if (!activity.plotHistory(array)) {
                            // Duration 0 equals Toast.LENGTH_SHORT.
                            AppCore.AppState.viewUtils.showToast(activity.getString(R.string.no_history), 0);
                        }
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception e6) {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        AppCore.AppState.viewUtils.showToast(activity.getString(R.string.no_history), 0);
                    }
                } else {
                    //if no history available
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    AppCore.AppState.viewUtils.showToast(activity.getString(R.string.no_history), 0);
                }
        }
    }
}
