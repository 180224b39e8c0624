/*
 * Holds the app's session as plain fields filled from the app preferences, plus toast and theming
 * helpers. load() reads every stored key and also fills several alias fields from one key each,
 * such as the three verification fields or phoneNumber and mobileNumber. Only part of that state
 * is written back: Profile.save() writes the profile, and saveState() writes the onboarding flags.
 * showToast keeps one Toast and an expiry time, which isShowing and its aliases compare with the
 * clock. The static styling methods read AppSettings.themeColor and toolbarTextColor on each call
 * and fall back to fixed colours, and many public names pass straight to a few of them.
 */
package com.telbeto.edusports.core.basecore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.UUID;

/**
 * Session state of the app (device, account, onboarding, settings pushed by the server) and the
 * theming helpers. One instance lives in the application object; NetworkChecker adds the jobs.
 * Values are kept in the app preferences (AppCore.prefs) under the keys named in load().
 */
public class ViewUtils {

    /** Result of the first-run registration started by NetworkChecker.addListener. */
    public interface AppStateListener {
        void onError(String message);

        void onSuccess();
    }

    /** The user's profile. save() writes it back to the app preferences. */
    public static class Profile {
        public String name, firstName, lastName, mobile, mobileNumber, countryCode, countryIso, email;
        public String latitude, longitude, formData, profileXml, photoPath = "";
        public long formDataId, profileId, id, selectedRoleId;
        public boolean online;

        /**
         * Each key has a null, 0, "" or false default. mobile and mobileNumber share the key
         * "profile_mobile", and profileId and id share "profile_id", so both names of a pair hold
         * the same value after loading.
         */
        void load(SharedPreferences p) {
            name = p.getString("profile_name", null);
            firstName = p.getString("profile_firstname", null);
            lastName = p.getString("profile_lastname", null);
            mobile = mobileNumber = p.getString("profile_mobile", null);
            countryCode = p.getString("profile_ccode", null);
            countryIso = p.getString("profile_ciso", null);
            email = p.getString("profile_email", null);
            latitude = p.getString("latitude", null);
            longitude = p.getString("longitude", null);
            formData = p.getString("profile_formdata", null);
            formDataId = p.getLong("profile_formdataid", 0);
            profileXml = p.getString("profile_xml", null);
            photoPath = p.getString("profile_photo", "");
            profileId = id = p.getLong("profile_id", 0);
            selectedRoleId = p.getLong("profile_roleid", 0);
            online = p.getBoolean("profile_online", false);
        }

        /**
         * AppCore.prefs must already be open, or this throws a NullPointerException. mobileNumber
         * wins over mobile unless it is null, and profileId wins over id unless it is 0, so either
         * name can be set before saving. latitude and longitude are read by load but not written
         * here. apply() writes in the background.
         */
        public void save() {
            AppCore.prefs.edit().putString("profile_name", name).putString("profile_firstname", firstName)
                    .putString("profile_lastname", lastName).putString("profile_mobile", mobileNumber != null ? mobileNumber : mobile)
                    .putString("profile_ccode", countryCode).putString("profile_ciso", countryIso)
                    .putString("profile_email", email).putString("profile_formdata", formData)
                    .putLong("profile_formdataid", formDataId).putString("profile_xml", profileXml)
                    .putString("profile_photo", photoPath).putLong("profile_id", profileId != 0 ? profileId : id)
                    .putLong("profile_roleid", selectedRoleId).putBoolean("profile_online", online).apply();
        }
    }

    /** User switches read by the send runnables. */
    public static class Options {
        public boolean enabled, wifiOnly;
    }

    /** Status line shown for the chat. */
    public static class ChatState {
        public String statusText;
    }

    /**
     * The application context when there is one, so a screen passed to the constructor is not kept
     * alive by the session.
     */
    protected final Context context;

    // Device and account. deviceId stays null until the device is registered with the server.
    public String deviceId, appName, phoneNumber, mobileNumber, photoUrl, userId, profileUrl, currentUserId;
    public String accountId, accountMessage, brand = "", title;
    /**
     * 1 is also the default that load uses for "accountstatus".
     */
    public int accountStatus = 1, accountType, registrationStatus, initState, pendingCount;
    // Onboarding, read by the launch router and the onboarding screens.
    public boolean registrationRequired, emailRequired, emailVerified, locationRequired, skipDisabled, hideSkip, backPressed, fromPending;
    public int introSeen, introState, mobileVerified, verificationStatus, verifyStatus, profileStatus, profileState, loginState;
    // App version and upgrade notice.
    public int updateFlag, serverVersion, upgradeMode;
    public String upgradeMessage = "", latestVersionTime = "", upgradeUrl;
    // Location.
    public String latitude, longitude, lastLocationTime, locationUrl, authUser, authPassword;
    public int locationStatus;
    // XMPP account given by the registration data (see NetworkChecker.saveRegistration).
    public String xmppHost, xmppDomain, xmppUsername, xmppPassword, serverJid;
    public int xmppPort;
    public boolean xmppTls;
    // Settings pushed by the server or chosen by the user.
    public boolean notificationsEnabled = true, silentMode, jsDownloaded;
    public String jsVersion = "0";
    public int storageMode, subscriptionMode, locationMode, useS3Transfer, chatFooterEnabled, chatTypeMessageEnabled;
    public int searchMode, searchType, searchViewMode, listStyle;
    /**
     * The profile is final and load fills it in place, so references that screens hold stay valid
     * after a reload.
     */
    public final Profile profile = new Profile();
    /**
     * config is the same Options object as settings, not a copy.
     */
    public final Options settings = new Options(), config = settings;
    public final ChatState chatState = new ChatState();

    /**
     * The last toast shown and the time it is expected to leave the screen. They are only touched
     * on the main thread, because showToast reposts itself there.
     */
    private Toast toast;
    private long toastUntil;

    public ViewUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Reads the session from the app preferences. */
    protected void load(SharedPreferences p) {
        deviceId = p.getString("deviceid", null);
        // appName comes from the app's label, not from the preferences, and it is the default for
        // title.
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        title = p.getString("title", appName);
        profile.load(p);
        // This relies on profile.load having run on the line above.
        phoneNumber = mobileNumber = profile.mobileNumber;
        userId = photoUrl = profileUrl = p.getString("photourl", "");
        // When no "userid" is stored, this falls back to deviceId, so deviceId must be read first.
        currentUserId = p.getString("userid", deviceId);
        accountId = p.getString("accountid", null);
        accountStatus = p.getInt("accountstatus", 1);
        accountMessage = p.getString("accountmessage", "");
        accountType = p.getInt("accounttype", 0);
        brand = p.getString("brand", "");
        registrationStatus = p.getInt("regstatus", 0);
        initState = p.getInt("initstate", 0);
        pendingCount = p.getInt("pendingcount", 0);
        registrationRequired = p.getBoolean("registrationrequired", false);
        emailRequired = p.getBoolean("emailrequired", false);
        emailVerified = p.getBoolean("emailverified", false);
        locationRequired = p.getBoolean("locationrequired", false);
        // Skipping onboarding is disabled and hidden whenever registration is required.
        skipDisabled = hideSkip = registrationRequired;
        introSeen = introState = p.getInt("introseen", 0);
        mobileVerified = verificationStatus = verifyStatus = p.getInt("mobileverified", 0);
        // 1 when a mobile number is stored, else 0. All three fields follow the same test.
        profileStatus = profileState = loginState = profile.mobileNumber != null ? 1 : 0;
        updateFlag = p.getInt("updateflag", 0);
        serverVersion = p.getInt("serverversion", 0);
        upgradeMode = p.getInt("upgrademode", 0);
        upgradeMessage = p.getString("upgrademessage", "");
        latestVersionTime = p.getString("latestversiontime", "");
        upgradeUrl = p.getString("upgradeurl", null);
        latitude = p.getString("latitude", null);
        longitude = p.getString("longitude", null);
        lastLocationTime = p.getString("locationtime", null);
        // 1 only when the stored latitude is non-empty. Longitude is not checked.
        locationStatus = latitude != null && !latitude.isEmpty() ? 1 : 0;
        locationUrl = p.getString("locationurl", null);
        authUser = p.getString("authuser", null);
        authPassword = p.getString("authpassword", null);
        xmppHost = p.getString("xmpp_host", null);
        // The domain defaults to the host just read, so xmppHost must be read first.
        xmppDomain = p.getString("xmpp_domain", xmppHost);
        // 5222 is the standard XMPP client port.
        xmppPort = p.getInt("xmpp_port", 5222);
        xmppUsername = p.getString("xmpp_username", null);
        xmppPassword = p.getString("xmpp_password", null);
        serverJid = p.getString("server_jid", null);
        xmppTls = p.getBoolean("xmpp_tls", false);
        notificationsEnabled = p.getBoolean("notifications", true);
        silentMode = p.getBoolean("silent", false);
        jsVersion = p.getString("jsversion", "0");
        jsDownloaded = p.getBoolean("jsdownloaded", false);
        settings.enabled = p.getBoolean("enabled", false);
        settings.wifiOnly = p.getBoolean("wifionly", false);
        storageMode = p.getInt("storagemode", 0);
        subscriptionMode = p.getInt("subscriptionmode", 0);
        locationMode = p.getInt("locationmode", 0);
        useS3Transfer = p.getInt("uses3transfer", 0);
        // The chat footer and the typing message default to on (1), unlike the other int settings
        // here, which default to 0.
        chatFooterEnabled = p.getInt("chatfooter", 1);
        chatTypeMessageEnabled = p.getInt("chattypemessage", 1);
        searchMode = p.getInt("searchmode", 0);
        searchType = p.getInt("searchtype", 0);
        searchViewMode = p.getInt("searchviewmode", 0);
        listStyle = p.getInt("liststyle", 0);
    }

    /** Writes the onboarding state that screens set directly on the session. */
    protected void saveState() {
        // Screens may raise either introSeen or introState, so the larger one is stored. For
        // example, introSeen 0 and introState 2 store 2.
        AppCore.prefs.edit().putInt("introseen", Math.max(introSeen, introState))
                .putBoolean("emailverified", emailVerified).putInt("mobileverified", mobileVerified).apply();
    }

    /** A queued message went out: chat messages (ack types 25, 26) are marked sent. */
    public void onMessageSent(String message, int ackType, String uid, String threadId) {
        ((XmppMessageHandler) com.telbeto.edusports.core.XmppClient.getInstance(context)).handleAckType(message, ackType, uid, threadId);
    }

    // ---- Messages to the user: one toast, so its visibility can be asked for.

    public void showToast(final String text, final int duration) {
        // A Toast needs a thread with a looper, so a call from any other thread is reposted to the
        // main thread and runs again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(text, duration));
            return;
        }
        // Cancelling the previous toast keeps one message on screen at a time, so toastUntil
        // describes the toast the user sees.
        if (toast != null) toast.cancel();
        // Any duration other than LENGTH_LONG becomes LENGTH_SHORT.
        toast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // The toast itself is never asked whether it is visible. Instead this estimate is used:
        // 3.5 s for a long toast and 2 s otherwise. For example, a short toast shown at t=10000
        // counts as showing until t=12000.
        toastUntil = System.currentTimeMillis() + (duration == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    public void show(String text, int duration) { showToast(text, duration); }

    public void showMessage(String text, int duration) { showToast(text, duration); }

    /**
     * toastUntil starts at 0, so this is false until the first toast is shown.
     */
    public boolean isShowing() { return System.currentTimeMillis() < toastUntil; }

    public boolean isBusy() { return isShowing(); }

    public boolean isVisible() { return isShowing(); }

    public boolean isToastSuppressed() { return isShowing(); }

    // ---- Theming from AppSettings.themeColor and AppSettings.toolbarTextColor.

    static int color(String value, int fallback) {
        // A null or empty value gives the fallback. A value that Color.parseColor rejects, such as
        // "#12", throws IllegalArgumentException and also gives the fallback.
        try {
            return value == null || value.isEmpty() ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * The fallback matches the default of AppSettings.themeColor.
     */
    static int theme() { return color(AppSettings.themeColor, Color.parseColor("#3F51B5")); }

    static int textColor() { return color(AppSettings.toolbarTextColor, Color.WHITE); }

    public static int dpToPx(Context context, float dp) {
        // The value is rounded to the nearest pixel. For example, 1 dp at density 2.75 gives 2.75,
        // which rounds to 3 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static String newTransactionId() {
        // The id is "LK", then the epoch milliseconds, then the first 8 hex digits of a random
        // UUID in upper case. With a 13-digit clock the id is 23 characters long.
        return "LK" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    public static void styleToolbar(Toolbar toolbar) {
        // Only the background is set here. Title colours are set by tintToolbar, and icons by
        // applyToolbarIconColor.
        if (toolbar != null) toolbar.setBackgroundColor(theme());
    }

    public static void applyToolbarBackground(Toolbar t) { styleToolbar(t); }

    public static void applyToolbarColor(Toolbar t) { styleToolbar(t); }

    public static void styleToolbarBackground(Toolbar t) { styleToolbar(t); }

    public static void applyToolbarStyle(Toolbar t) { styleToolbar(t); }

    public static void tintToolbar(Toolbar toolbar) {
        if (toolbar == null) return;
        toolbar.setTitleTextColor(textColor());
        // The subtitle gets the same colour as the title.
        toolbar.setSubtitleTextColor(textColor());
    }

    public static void applyToolbarTextColor(Toolbar t) { tintToolbar(t); }

    public static void styleToolbarTitle(Toolbar t) { tintToolbar(t); }

    public static void applyToolbarFont(Toolbar t) { tintToolbar(t); }

    public static void applyToolbarIconColor(Toolbar toolbar) {
        if (toolbar == null) return;
        // Either icon may be missing, and tint skips a null drawable.
        tint(toolbar.getNavigationIcon());
        tint(toolbar.getOverflowIcon());
    }

    public static void applyToolbarIcons(Toolbar t) { applyToolbarIconColor(t); }

    public static void styleToolbarNavigation(Toolbar t) { applyToolbarIconColor(t); }

    public static void styleToolbarIcons(Toolbar t) { applyToolbarIconColor(t); }

    public static void setupToolbarTheme(Toolbar t) { applyToolbarIconColor(t); }

    public static void applyToolbarOverflowColor(Toolbar t) { applyToolbarIconColor(t); }

    public static void applyToolbarPadding(Toolbar toolbar) {
        // Removes the toolbar's start and end content insets.
        if (toolbar != null) toolbar.setContentInsetsAbsolute(0, 0);
    }

    private static void tint(Drawable d) {
        // mutate() keeps the tint from spreading to other users of the same drawable resource.
        // SRC_ATOP keeps the icon's shape and replaces its colour.
        if (d != null) d.mutate().setColorFilter(textColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /** Title text in the toolbar colour. */
    public static void styleTitle(View view) {
        // Views that are not TextViews are left unchanged.
        if (view instanceof TextView) ((TextView) view).setTextColor(textColor());
    }

    public static void applyTitleStyle(View v) { styleTitle(v); }

    public static void applyTitleColor(View v) { styleTitle(v); }

    public static void applyTextColor(View v) { styleTitle(v); }

    public static void styleTitleText(View v) { styleTitle(v); }

    public static void styleTitleView(View v) { styleTitle(v); }

    public static void applyClickableStyle(View v) { styleTitle(v); }

    /** Icon glyphs (text) in the theme colour; other views get a theme tint. */
    public static void applyIconColor(View view) {
        // A TextView gets the theme colour as its text colour. Any other non-null view gets it as
        // a background tint.
        if (view instanceof TextView) ((TextView) view).setTextColor(theme());
        else if (view != null) view.setBackgroundTintList(ColorStateList.valueOf(theme()));
    }

    public static void applyIconStyle(View v) { applyIconColor(v); }

    public static void applyIconFont(View v) { applyIconColor(v); }

    public static void applyButtonColor(View v) { applyIconColor(v); }

    public static void applyStyle(View v) { applyIconColor(v); }

    public static void applyRipple(View v) { applyIconColor(v); }

    public static void setClickFeedback(View v) { applyIconColor(v); }

    public static void setTouchFeedback(View v) { applyIconColor(v); }

    /** Theme-coloured outline with rounded corners of the given dp radius. */
    public static void applyRoundedBackground(View view, int radius) {
        if (view == null) return;
        GradientDrawable d = new GradientDrawable();
        // The radius and the 1 dp stroke are given in dp and converted to pixels for the current
        // screen density.
        d.setCornerRadius(dpToPx(view.getContext(), radius));
        d.setStroke(dpToPx(view.getContext(), 1), theme());
        // The white fill keeps the outlined view from showing whatever lies behind it.
        d.setColor(Color.WHITE);
        view.setBackground(d);
    }

    public static void applyRipple(View v, int radius) { applyRoundedBackground(v, radius); }

    public static void setClickFeedback(View v, int radius) { applyRoundedBackground(v, radius); }

    public static void setTopMargin(View v, int radius) { applyRoundedBackground(v, radius); }

    /** Filled button in the theme colour with white text and rounded corners of the given dp radius. */
    public static void applyStyle(View view, int radius) {
        if (view == null) return;
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dpToPx(view.getContext(), radius));
        // A solid theme fill with no stroke, unlike the outline in applyRoundedBackground.
        d.setColor(theme());
        view.setBackground(d);
        // Buttons are TextViews, so their label turns white to stand out on the theme fill.
        if (view instanceof TextView) ((TextView) view).setTextColor(Color.WHITE);
    }

    public static void applyButtonStyle(View v, int radius) { applyStyle(v, radius); }

    public static void styleButton(View v, int radius) { applyStyle(v, radius); }
}
