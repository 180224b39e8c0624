package com.telbeto.edusports.core.basecore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The application object under the static names the files use, with the app-wide flags and the
 * jobs the screens ask of the application itself.
 */
public class AppCore extends com.telbeto.edusports.core.basecore.AppState {
    /** The one application object (LKApp.onCreate sets all four names). */
    public static AppCore AppState, appState, state, instance;

    public static final String prefsName = "LKPrefs";
    /** The app preferences, open from LKApp.onCreate on (one object, two names). */
    public static SharedPreferences prefs, preferences;

    /** True until the splash has started the core in this process; BaseActivity reads it. */
    public static boolean startupFlag = true;
    /** Chat thread open on screen: no notification or vibration for it. */
    public static String activeChatThreadId = "";
    public static long activePollKastId;
    // Uploads and subscriptions running in this process.
    public static boolean submitInProgress, isUploading, isSubmitting, subscriptionInProgress;
    public static long activeSubmitId, currentUploadId, submitStartTime, subscribingChannelId;
    private static final Set<String> transfers = Collections.synchronizedSet(new HashSet<String>());

    /** A form shown on the profile screen; null while none is. */
    public static class ProfileForm {
        public long formId;
    }

    public ProfileForm profileForm;
    public String appName, profileName;
    public int newMessageFlag, refreshFlag, needsRefresh;
    public boolean paymentScreenActive;

    /** True the first time a transfer key is seen in this process: its transfer may be (re)started. */
    public static boolean canStartTransfer(String key) {
        return key != null && transfers.add(key);
    }

    public void showToast(String text, int duration) { core.showToast(text, duration); }

    public boolean isNetworkAvailable() { return core.isNetworkAvailable(); }

    public int dpToPx(int dp) { return ViewUtils.dpToPx(this, dp); }

    // ---- Session events.

    public void clearSession() { core.clearSession(); }

    public void clearAppState() { clearSession(); }

    public void exitApp() { clearSession(); }

    /** Wipes the user's data and the app preferences (before a restart from the launcher). */
    public void resetData() {
        new ChannelDatabase(this).clearUserData();
        prefs.edit().clear().commit();
        core.restoreSession();
    }

    /** Another device took over the account: the router shows the blocked state. */
    public void blockMultipleDevice() {
        new Handler(Looper.getMainLooper()).post(core::openNextScreen);
    }

    /** Unread counts changed: the lists showing them reload. */
    public void updateUnreadBadge() {
        sendBroadcast(new Intent("UPDATE_COUNT"));
    }

    public void onAllChannelsUnsubscribed() {
        refreshFlag = needsRefresh = 1;
        updateUnreadBadge();
    }

    public void onChannelSubscribed() { onAllChannelsUnsubscribed(); }

    /** A payment finished while no payment screen was open (a payment row, as a Cursor or a Bundle). */
    public void showPaymentResult(Object payment) {
        String amount = "", currency = "", txn = "";
        if (payment instanceof Cursor && ((Cursor) payment).moveToFirst()) {
            Cursor c = (Cursor) payment;
            amount = c.getString(c.getColumnIndexOrThrow("Amount"));
            currency = c.getString(c.getColumnIndexOrThrow("AmountCurrency"));
            txn = c.getString(c.getColumnIndexOrThrow("LKTransID"));
            c.close();
        } else if (payment instanceof Bundle) {
            amount = ((Bundle) payment).getString("amount", "");
            currency = ((Bundle) payment).getString("currency", "");
            txn = ((Bundle) payment).getString("txnid", "");
        }
        core.showToast(getString(R.string.payment_done, amount, currency, txn), Toast.LENGTH_LONG);
    }

    /** Opens the subscriber list of a channel (or of a kast), read from the server's subscriber list address. */
    public void showSubscriberList(Activity activity, long serverChannelId, long serverKastId, long channelServerId) {
        openSubscriberList(activity, serverChannelId != 0 ? serverChannelId : channelServerId, serverKastId, "");
    }

    public void openSubscriberList(Activity activity, long serverChannelId, long serverKastId, String title) {
        String url = prefs.getString("subscribersurl", null);
        if (url == null || url.isEmpty()) {
            core.showToast(getString(R.string.toast_noserver), Toast.LENGTH_SHORT);
            return;
        }
        activity.startActivity(new Intent(activity, com.telbeto.edusports.activities.SubscriberListActivity.class)
                .putExtra("channelid", serverChannelId).putExtra("kastid", serverKastId).putExtra("title", title));
    }

    /** Opens a downloaded file in an app that views its type. */
    public void openLocalFile(Context context, String path) {
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(view);
        } catch (android.content.ActivityNotFoundException e) {
            core.showToast(getString(R.string.toast_notopenurl), Toast.LENGTH_SHORT);
        }
    }
}
