/*
 * Asks the user to share the mobile number and/or location that a subscribed channel now needs. It
 * reads the channel row and works out what is required but not yet agreed. After a confirm dialog,
 * nextStep opens the screen for each item the session still lacks. onActivityResult re-checks the
 * session after each screen. Once nothing is missing, the subscription message goes out and the
 * channel's agreement flags are set.
 */
package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * A subscribed channel ("ChannelID" = its server id) now asks for the mobile number and/or the
 * location: the user agrees, gives what is missing (verification 1, location 10) and the
 * subscription is sent again with them (mtype 14); the channel then counts them as shared.
 */
public class SubscriptionSettingsActivity extends BaseActivity {
    long serverChannelId;
    boolean mobileNeeded, locationNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read as an int and widened to long; an absent extra gives 0.
        serverChannelId = getIntent().getIntExtra("ChannelID", 0);
        Cursor c = new ChannelDatabase(this).getChannelByServerId(serverChannelId);
        // With no matching row both flags stay false and the activity finishes at once.
        if (c.moveToFirst()) {
            // A requirement counts only when the channel demands it and the user has not yet
            // agreed to it.
            mobileNeeded = c.getInt(c.getColumnIndexOrThrow("IsMVR")) == 1 && c.getInt(c.getColumnIndexOrThrow("IsAgreedToShareMobileNo")) == 0;
            locationNeeded = c.getInt(c.getColumnIndexOrThrow("isLocationReq")) == 1 && c.getInt(c.getColumnIndexOrThrow("IsAgreedToShareLocation")) == 0;
        }
        c.close();
        if (!mobileNeeded && !locationNeeded) {
            finish();
            return;
        }
        // Builds the list of needs, e.g. both needed gives the mobile text, " & ", then the
        // location text.
        String needs = mobileNeeded ? getString(R.string.mno) : "";
        if (locationNeeded) needs += (needs.isEmpty() ? "" : " & ") + getString(R.string.location);
        // Not cancelable, so the only ways out are the two buttons.
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.subchannel)
                .setMessage(getString(R.string.chnlpropertychangedmsg) + " " + needs + ". \n" + getString(R.string.cont))
                .setPositiveButton(R.string.pwd_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nextStep();
                    }
                })
                .setNegativeButton(R.string.pwd_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /** The first missing requirement's screen, or the subscription once none is missing. */
    void nextStep() {
        NetworkChecker session = AppCore.AppState.session;
        // Mobile comes before location, and each screen opens only if the session still lacks that
        // item.
        if (mobileNeeded && session.mobileVerified == 0) {
            startActivityForResult(new Intent(this, MobileVerification.class).putExtra("hideSkip", 1), 1);
        } else if (locationNeeded && session.locationStatus == 0) {
            startActivityForResult(new Intent(this, MapActivity.class).putExtra("activityFrom", "Setting"), 10);
        } else {
            shareAndSubscribe();
        }
    }

    void shareAndSubscribe() {
        NetworkChecker session = AppCore.AppState.session;
        // Resends the subscription as mtype 14 with an empty intro, tagged "SUB" plus the server
        // id.
        session.sendMessage("<lkkast><mtype>14</mtype><deviceid>" + session.deviceId + "</deviceid><channelid>" + serverChannelId
                + "</channelid><intro></intro></lkkast>", 14, "SUB" + serverChannelId, true, "");
        // The bitwise OR only sets flags to 1 and never clears them, e.g. a stored 1 with a 0
        // passed stays 1.
        new ChannelDatabase(this).getDatabase().execSQL("UPDATE LK_Channel SET IsAgreedToShareMobileNo=IsAgreedToShareMobileNo|?,"
                + " IsAgreedToShareLocation=IsAgreedToShareLocation|? WHERE ChannelServerID=?", new Object[]{mobileNeeded ? 1 : 0, locationNeeded ? 1 : 0, serverChannelId});
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NetworkChecker session = AppCore.AppState.session;
        // Refreshed so the checks below see what the screen that just closed stored.
        session.refresh();
        // A requirement still missing after its screen ends the attempt.
        if ((requestCode == 1 && session.mobileVerified == 0) || (requestCode == 10 && session.locationStatus == 0)) {
            session.showToast(getString(R.string.thischannelreq) + " " + getString(requestCode == 1 ? R.string.mno : R.string.location), Toast.LENGTH_SHORT);
            finish();
        } else {
            // Otherwise nextStep goes on to the next missing item or to the subscription.
            nextStep();
        }
    }
}
