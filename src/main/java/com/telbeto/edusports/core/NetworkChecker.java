package com.telbeto.edusports.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.app.shared.models.RoleSelection;
import com.telbeto.edusports.core.basecore.AppConstant;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppFlags;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The session object: account state (in ViewUtils), network state, messages to the server over
 * XMPP, the first-run device registration and the launch router that opens the next onboarding
 * screen. A one-off instance built with new NetworkChecker(context) also answers whether the
 * location services are switched off.
 */
public class NetworkChecker extends ViewUtils {

    /** Screens of the onboarding, in the order the router walks them (package-relative class names). */
    static final String PENDING = "activities.PendingActivity", INTRO = "activities.FirstScreenIntroHelp",
            EMAIL = "activities.EmailVerificationActivity", LOCATION = "activities.MapActivity",
            ROLE = "activities.UserAppRoleChooserActivity", INTRO_FORM = "activities.IntroFormActivity",
            HOME = "activities.HomeActivity", GALLERY = "activities.GalleryHomeActivity";

    /** The role the user chose (loaded with the session). */
    public RoleSelection roleSelection;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private ProgressDialog progress;

    public NetworkChecker(Context context) {
        super(context);
    }

    // ---- Location services: true when neither GPS nor network location is switched on.

    public boolean isOffline() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm == null || !(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isLocationOutdated() { return isOffline(); }

    public boolean isDisabled() { return isOffline(); }

    public boolean needsLocationSettings() { return isOffline(); }

    // ---- Network state.

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnected() { return isNetworkAvailable(); }

    public boolean isOnline() { return isNetworkAvailable(); }

    public boolean checkInternet() { return isNetworkAvailable(); }

    public boolean isSyncEnabled() { return isNetworkAvailable(); }

    // ---- Messages to the server, queued by the XMPP client and sent when connected.

    public void sendXml(String xml, int mtype, String key, boolean flag, String threadId) {
        XmppClient.getInstance(context).queueMessage(xml, mtype, key, flag, threadId);
    }

    public void sendEvent(String xml, int mtype, String key, boolean flag, String threadId) { sendXml(xml, mtype, key, flag, threadId); }

    public void sendIq(String xml, int mtype, String key, boolean flag, String threadId) { sendXml(xml, mtype, key, flag, threadId); }

    public void sendMessage(String xml, int mtype, String key, boolean flag, String threadId) { sendXml(xml, mtype, key, flag, threadId); }

    public void sendRequest(String xml, int mtype, String key, boolean flag, String threadId) { sendXml(xml, mtype, key, flag, threadId); }

    public void sendCommand(String xml, int mtype, String key, boolean flag, String threadId) { sendXml(xml, mtype, key, flag, threadId); }

    /** Acknowledges a received kast or poll (ackType 1 = received). */
    public void sendAck(int ackType, long serverKastId, long serverChannelId) {
        sendXml("<lkkast><mtype>2</mtype><deviceid>" + deviceId + "</deviceid><acktype>" + ackType + "</acktype><kastid>"
                + serverKastId + "</kastid><channelid>" + serverChannelId + "</channelid><dates>" + getCurrentDate()
                + "</dates></lkkast>", 2, "ACK" + serverKastId, true, "");
    }

    /** Tells the server of an event on a kast (4: its link was opened), as an acknowledgement of that type. */
    public void logEvent(int eventType, long serverKastId, long serverChannelId) {
        sendAck(eventType, serverKastId, serverChannelId);
    }

    /** Gives the view the focus; inTouchMode lets it take the focus while the screen is touched too. */
    public void focusOn(View target, boolean inTouchMode) {
        target.setFocusableInTouchMode(inTouchMode);
        target.requestFocus();
    }

    /** Reply to the server's VERSION request: the installed version and both clocks. */
    public String buildVersionXml(String serverDate) {
        return "<lkkast><mtype>8</mtype><dater>" + serverDate + "</dater><dates>" + getCurrentDate() + "</dates><deviceid>"
                + deviceId + "</deviceid><appversion>" + versionCode() + "</appversion><osversion>" + Build.VERSION.RELEASE
                + "</osversion></lkkast>";
    }

    /** The name the user goes by in chats. */
    public String getUserName() {
        if (profile.name != null && !profile.name.isEmpty()) return profile.name;
        String full = ((profile.firstName == null ? "" : profile.firstName) + " " + (profile.lastName == null ? "" : profile.lastName)).trim();
        return full.isEmpty() ? appName : full;
    }

    public String getDisplayName() { return getUserName(); }

    public String getUserId() { return currentUserId; }

    public boolean isSessionActive() {
        return deviceId != null && xmppUsername != null;
    }

    /** Incoming kasts and channels are taken only with an id and while the device is registered. */
    public boolean isValidKast(Bundle b) {
        return deviceId != null && b.getLong("serverchannelid", 0) != 0;
    }

    public boolean isValidChannel(Bundle b) {
        return deviceId != null && b.getLong("serverchannelid", 0) != 0;
    }

    /** A white-label channel is kept when it is meant for this app's code. */
    public boolean isWhitelabelEnabled(Bundle b) {
        String app = b.getString("appcode");
        return app == null || app.isEmpty() || app.equals(context.getString(R.string.config_appcode));
    }

    // ---- Dates, as the server exchanges them.

    public String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getCurrentDate() { return getCurrentDateTime(); }

    public String currentDateTime() { return getCurrentDateTime(); }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public String formatDate(String date) {
        Date d = parse(date);
        return d == null ? date : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(d);
    }

    public String getTimeAgo(String date) {
        Date d = parse(date);
        return d == null ? date : DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // ---- The foreground activity and its busy indicator.

    public void setCurrentActivity(Activity activity) { currentActivity = new WeakReference<>(activity); }

    public void attach(Activity activity) { setCurrentActivity(activity); }

    Activity currentActivity() { return currentActivity.get(); }

    public void setBusy(Activity activity, boolean busy) {
        if (progress != null && progress.isShowing()) {
            try { progress.dismiss(); } catch (Exception ignored) { }
        }
        progress = null;
        if (busy && activity != null && !activity.isFinishing()) {
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.please_wait));
            progress.setCancelable(false);
            progress.show();
        }
    }

    public void showProgress(Activity a, boolean busy) { setBusy(a, busy); }

    public void setLoading(Activity a, boolean busy) { setBusy(a, busy); }

    public void bindActivity(Activity a, boolean busy) { setBusy(a, busy); }

    public void setKeyboardVisible(Activity a, boolean busy) { setBusy(a, busy); }

    public void connect(Activity a, boolean busy) { setBusy(a, busy); }

    public void refresh(Activity a, boolean busy) { setBusy(a, busy); }

    // ---- Session lifecycle.

    /** Loads the session from the app preferences (the application does it at start, FCM after a cold start). */
    public void restoreSession() {
        load(AppCore.prefs);
        loadStored();
        roleSelection = new RoleSelection(context);
        AppFlags.session = this;
        AppCore.AppState.appName = appName;
        AppCore.AppState.profileName = profile.name;
    }

    /**
     * Adds what ChannelDatabase keeps in LK_Settings: the verified user (saveUser, saveProfile),
     * the location (saveLocation), the intro state, the version notice (saveMinimumVersion,
     * saveVersionUpgradeInfo), the device block (saveDeviceBlock), the registration status
     * (updateDeviceRegStatus) and the privacy policy page.
     */
    private void loadStored() {
        Map<String, String> s = new HashMap<>();
        try (Cursor c = new ChannelDatabase(context).getDatabase().rawQuery("SELECT Name, Value FROM LK_Settings", null)) {
            while (c.moveToNext()) s.put(c.getString(0), c.getString(1));
        } catch (RuntimeException e) {
            return;
        }
        profile.name = pick(s, "profile.username", pick(s, "user.name", profile.name));
        profile.firstName = pick(s, "user.firstname", profile.firstName);
        profile.lastName = pick(s, "user.lastname", profile.lastName);
        profile.mobile = profile.mobileNumber = phoneNumber = mobileNumber = pick(s, "profile.mobile", pick(s, "user.mobile", profile.mobileNumber));
        profile.countryCode = pick(s, "profile.countrycode", pick(s, "user.countrycode", profile.countryCode));
        profile.email = pick(s, "profile.email", profile.email);
        currentUserId = pick(s, "profile.userid", currentUserId);
        profileStatus = profileState = loginState = profile.mobileNumber != null ? 1 : 0;
        String lat = pick(s, "location.latitude", latitude), lng = pick(s, "location.longitude", longitude);
        if (lat != null && !(lat.equals(latitude) && java.util.Objects.equals(lng, longitude))) {
            lastLocationTime = String.valueOf(System.currentTimeMillis());
            AppCore.prefs.edit().putString("latitude", lat).putString("longitude", lng).putString("locationtime", lastLocationTime).apply();
        }
        profile.latitude = latitude = lat;
        profile.longitude = longitude = lng;
        locationStatus = latitude != null && !latitude.isEmpty() ? 1 : 0;
        introSeen = introState = Math.max(introSeen, number(s.get("introseen")));
        if (s.containsKey("version.currentversion")) {
            serverVersion = number(s.get("version.currentversion"));
            updateFlag = versionCode() < serverVersion ? 1 : 0;
            upgradeMode = number(s.get("version.appupdatetype"));
            latestVersionTime = pick(s, "version.verexpdate", "");
            upgradeMessage = pick(s, "version.info", "");
            upgradeUrl = pick(s, "version.appupgradeurl", upgradeUrl);
        }
        if (s.containsKey("devicereg.regstatus")) registrationStatus = number(s.get("devicereg.regstatus"));
        if (number(s.get("deviceblock.devicestatus")) != 0) {
            AppCore.prefs.edit().putBoolean("device_blocked", true).putString("block_info", s.get("deviceblock.info")).apply();
        }
        AppConstant.privacyPolicyURL = pick(s, "privacypolicyurl", AppConstant.privacyPolicyURL);
    }

    private static String pick(Map<String, String> s, String key, String fallback) {
        String v = s.get(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static int number(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }

    public void refresh() { restoreSession(); }

    public void reloadSettings() { restoreSession(); }

    public void reloadSystemFields() { restoreSession(); }

    public void reloadProfile() { restoreSession(); }

    public void loadLocation() { restoreSession(); }

    /** Connects the messaging client of a registered device. */
    public void initialize() { AppCore.AppState.initialize(); }

    /** The mobile number was verified by the server. */
    public void markVerified() {
        mobileVerified = verificationStatus = verifyStatus = 1;
        AppCore.prefs.edit().putInt("mobileverified", 1).apply();
    }

    public void dismiss() { markVerified(); }

    /** Keeps the FCM token (where ChannelDatabase.getPushToken reads it) and hands it to the server with the device registration. */
    public void saveToken(String token) {
        if (token == null || token.equals(AppCore.prefs.getString("pushtoken", null))) return;
        AppCore.prefs.edit().putString("pushtoken", token).apply();
        ContentValues row = new ContentValues();
        row.put("Name", "pushtoken");
        row.put("Value", token);
        new ChannelDatabase(context).getDatabase().insertWithOnConflict("LK_Settings", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (deviceId != null) addListener(null);
    }

    public void registerToken(String token) { saveToken(token); }

    public void updatePushToken(String token) { saveToken(token); }

    /** Logs the user out: profile, verification and the onboarding after the intro are cleared; the device stays registered. */
    public void clearSession() {
        SharedPreferences.Editor e = AppCore.prefs.edit();
        for (String key : AppCore.prefs.getAll().keySet()) {
            if (key.startsWith("profile_")) e.remove(key);
        }
        e.remove("step_C").remove("step_D").remove("step_F").remove("mobileverified").remove("emailverified").commit();
        new ChannelDatabase(context).getDatabase().delete("LK_Settings", "Name LIKE ? OR Name LIKE ?", new String[]{"user.%", "profile.%"});
        restoreSession();
    }

    /** Only an app-code mismatch hides the invite action: the user must have a verified number. */
    public boolean canInvite() {
        if (mobileVerified == 1) return true;
        showToast(context.getString(R.string.toast_verfiymobile), Toast.LENGTH_LONG);
        return false;
    }

    /** The app's own splash image, filling the splash screen. */
    public void showAd(Activity activity, boolean fill) {
        ImageView image = activity.findViewById(R.id.af_flashImg);
        if (image == null) return;
        image.setImageResource(R.drawable.flashscreenlogo);
        image.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    // ---- First-run registration with the app server.

    /** Registers the device (command AppDeviceRegistration), then tells the listener on the main thread. */
    public void addListener(final AppStateListener listener) {
        JSONObject envelope = new JSONObject();
        try {
            JSONObject param = new JSONObject().put("appcode", context.getString(R.string.config_appcode)).put("devicetype", 3)
                    .put("deviceuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("devicemodel", Build.MODEL).put("osversion", Build.VERSION.RELEASE).put("appversion", versionCode())
                    .put("pushtoken", AppCore.prefs.getString("pushtoken", ""));
            if (deviceId != null) param.put("deviceid", deviceId);
            envelope.put("_mob_command", "AppDeviceRegistration").put("MobParam", param);
        } catch (JSONException ignored) {
            // only string and number values
        }
        new MediaUploadTask(context, false, envelope.toString(), null, new ApiCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onProgress(String tag, long done, long total) { }

            @Override
            public void onSuccess(String tag, JSONObject reply, String body) {
                if (reply.optInt("status_value") == 1 && (reply.has("devicekey") || reply.has("xusername"))) {
                    saveRegistration(reply);
                    if (listener != null) listener.onSuccess();
                } else if (listener != null) {
                    listener.onError(reply.optString("status_text", context.getString(R.string.toast_noserver)));
                }
            }

            @Override
            public void onFailure(String tag, int status, String error, String body) {
                if (listener != null) listener.onError(context.getString(R.string.toast_noserver));
            }

            @Override
            public void onCancelled() {
                onFailure("", 0, "", "");
            }
        }).start();
    }

    /**
     * Stores the registration data in the app preferences and reloads the session. The reply
     * names its values as the server's registration messages do: devicekey, xusername,
     * xpassword, xserver, xserverdomain, xserverport, xsslrequired, webuserid, webpwd,
     * urllocationupdate, urlchannelsubscribers, ismobilenumberneedtobeverified,
     * isemailneedtobeverified, islocationneedtobeverified, regstatus, android_current,
     * update_type, exp_date, android_download, appsettings.
     */
    void saveRegistration(JSONObject r) {
        String id = r.optString("devicekey");
        SharedPreferences.Editor e = AppCore.prefs.edit()
                .putString("deviceid", !id.isEmpty() ? id : r.optString("xusername"))
                .putInt("initstate", 1).putInt("regstatus", r.optInt("regstatus", 1))
                .putString("xmpp_username", r.optString("xusername", null)).putString("xmpp_password", r.optString("xpassword", null))
                .putString("xmpp_host", r.optString("xserver", null)).putString("xmpp_domain", r.optString("xserverdomain", r.optString("xserver", null)))
                .putString("server_jid", r.optString("xserverdomain", r.optString("xserver", null)))
                .putInt("xmpp_port", r.optInt("xserverport", 5222)).putBoolean("xmpp_tls", r.optInt("xsslrequired") == 1)
                .putString("locationurl", r.optString("urllocationupdate", null)).putString("authuser", r.optString("webuserid", null))
                .putString("authpassword", r.optString("webpwd", null)).putString("subscribersurl", r.optString("urlchannelsubscribers", null))
                .putBoolean("registrationrequired", r.optInt("ismobilenumberneedtobeverified") == 1)
                .putBoolean("emailrequired", r.optInt("isemailneedtobeverified") == 1)
                .putBoolean("locationrequired", r.optInt("islocationneedtobeverified") == 1);
        if (r.has("android_current")) {
            e.putInt("serverversion", r.optInt("android_current")).putInt("upgrademode", r.optInt("update_type"))
                    .putInt("updateflag", versionCode() < r.optInt("android_current") ? 1 : 0)
                    .putString("latestversiontime", r.optString("exp_date")).putString("upgradeurl", r.optString("android_download", null));
        }
        e.commit();
        JSONObject settings = r.optJSONObject("appsettings");
        if (settings != null) new AppSettingsManager().applySettings(settings);
        restoreSession();
    }

    int versionCode() {
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return p.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- The launch router.

    /** The screen the onboarding state calls for next (class name relative to the app package). */
    public String nextScreen() {
        AppEventLogger steps = new AppEventLogger(context);
        if (AppCore.prefs.getBoolean("device_blocked", false) || registrationStatus == 4) return PENDING;
        if (introSeen == 0 && introState == 0 && !steps.has("B")) return INTRO;
        if (mobileVerified == 0 && !steps.has("C")) return registrationScreen();
        if (emailRequired && !emailVerified && !steps.has("D")) return EMAIL;
        if (locationRequired && locationStatus == 0) return LOCATION;
        if (profile.selectedRoleId == 0 && roleSelection.roleId == 0 && !steps.has("F") && hasRoles()) return ROLE;
        if (roleSelection.formPending) return INTRO_FORM;
        return AppSettings.appType == 8 ? GALLERY : HOME;
    }

    /** The registration screen the settings choose ("registration_screen", default R.string.config_registration_screen). */
    String registrationScreen() {
        return AppCore.prefs.getString("registration_screen", context.getString(R.string.config_registration_screen));
    }

    private boolean hasRoles() {
        try {
            java.util.List<?> roles = new ChannelDatabase(context).getAppRoles();
            return roles != null && !roles.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether a screen of that name is part of the app (screens of later work are routed to once they exist). */
    boolean exists(String screen) {
        try {
            Class.forName(context.getPackageName() + "." + screen);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the next screen of the onboarding with extra "FromPending". A screen that is not part
     * of the app yet is replaced by the furthest existing one before it; the home screen gets the
     * link or notification the splash kept ("pendingLink", "pendingBundle").
     */
    public void openNextScreen() {
        saveState();
        String target = nextScreen();
        String screen = target;
        if (PENDING.equals(target)) {
            if (!exists(PENDING)) {
                showToast(AppCore.prefs.getString("block_info", context.getString(R.string.device_blocked)), Toast.LENGTH_LONG);
                return;
            }
        } else {
            String[] chain = {INTRO, registrationScreen(), EMAIL, LOCATION, ROLE, target};
            for (int i = java.util.Arrays.asList(chain).indexOf(target); !exists(screen) && i > 0; ) screen = chain[--i];
        }
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + screen)
                .putExtra("FromPending", true).putExtra("hideSkip", registrationRequired ? 1 : 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (LOCATION.equals(screen)) intent.putExtra("activityFrom", "Setting");
        if (INTRO_FORM.equals(screen)) intent.putExtra("formid", roleSelection.formId);
        if (HOME.equals(target) || GALLERY.equals(target)) {
            if (AppCore.AppState.pendingLink != null) intent.putExtra("pendingLink", AppCore.AppState.pendingLink);
            if (AppCore.AppState.pendingBundle != null) intent.putExtra("pendingBundle", AppCore.AppState.pendingBundle);
            AppCore.AppState.pendingLink = null;
            AppCore.AppState.pendingBundle = null;
        }
        context.startActivity(intent);
    }

    public void continueLaunch() { openNextScreen(); }

    public void sync() { openNextScreen(); }

    public void onRegistered() { openNextScreen(); }

    public void reset() { openNextScreen(); }

    public void openHome() { openNextScreen(); }

    public void launchHome() { openNextScreen(); }

    public void onRoleChanged() { openNextScreen(); }

    public void finishStartup() { openNextScreen(); }

    public void refreshState() { openNextScreen(); }
}
