/*
 * Splash screen that runs app startup. onCreate first stores a deep-link path from the launch URI
 * in pendingLink, then applies the optional secure-window flag. On a device that RootChecker does
 * not report as rooted, it hands any rawdata extras to a background thread, sends the opened
 * event, and shows either the resized logo or an ad. It then schedules the start once permissions
 * pass, either straight away or from onRequestPermissionsResult. The startup task posted after
 * 1500 ms takes over from there. Later, loadData registers the activity as an AppStateListener,
 * and the core ends the splash through onSuccess or reports a problem through onError with a retry
 * Snackbar.
 */
package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppFlags;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.utils.RootChecker;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Flashscreen extends BaseActivity implements ViewUtils.AppStateListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds the shared AppCore.AppState.core object; in this class only showAd is called through
     * this field, while other methods reach the core directly.
     */
    public NetworkChecker adManager = AppCore.AppState.core;
    /**
     * Starts at 0 and becomes 1 the first time loadData finds a network; nothing in this class
     * resets it, so later loadData calls with a network do not register the listener again.
     */
    Integer requestState = 0;
    ImageView flashImage;

    /**
     * The start is scheduled whatever the user answered, because neither requestCode nor
     * grantResults is inspected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        scheduleStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is inflated because it needs only the intent, not any views.
        handleIntentUri();
        setContentView(R.layout.activity_flashscreen);
        flashImage = (ImageView) findViewById(R.id.af_flashImg);
        // windowFlagMode 1 turns on FLAG_SECURE, which keeps the window's contents out of
        // screenshots and non-secure displays.
        if (AppSettings.windowFlagMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        Bundle bundle = getIntent().getExtras();
        // On a device reported as rooted, only the dialog is shown and nothing in onCreate
        // schedules the start.
        if (!RootChecker.isRooted()) {
            if (bundle != null) {
                // The extras are processed on a separate thread so onCreate does not wait for
                // them.
                if (bundle.containsKey("rawdata")) {
                    new FlashscreenBundleThread(this, bundle).start();
                }
            }
            sendOpenedEvent();
            String imgSrcChange = getResources().getString(R.string.flashscreen_imgsrc_change);
            // A resource value of "1" shows the bundled logo with margins in place of an ad.
            if (imgSrcChange.equals("1")) {
                adjustImageLayout();
            } else {
                adManager.showAd(this, true);
            }

            // When check() returns false, the start is not scheduled here; the only other call to
            // scheduleStart is in onRequestPermissionsResult.
            if (new PermissionChecker(this, "", 101).check()) {
                scheduleStart();
            }
        } else {
            showRootedDialog();
        }
    }

    /**
     * Starts the core app state, then runs FlashscreenStartupTask after 1500 ms on the thread that
     * created the Handler, the main thread here, so the splash stays on screen at least that long.
     */
    private void scheduleStart() {
        AppCore.AppState.start(this, false);
        new Handler().postDelayed(new FlashscreenStartupTask(this), 1500);
    }

    private void showRootedDialog() {
        AlertDialog.Builder rootedAlert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        rootedAlert.setTitle("Rooted Device");
        rootedAlert
                .setMessage("This device seems to be rooted device. " + getString(R.string.app_name) + " will not work in rooted device.");
        rootedAlert.setCancelable(true);
        // The dialog has no buttons, so cancelling it is the only way out, and that goes through
        // FlashscreenCancelListener.
        rootedAlert.setOnCancelListener(new FlashscreenCancelListener(this));
        rootedAlert.create().show();
    }

    /**
     * Sizes the flash image to imlayout's width and height with an 80 px margin on every side (250
     * px in landscape), then swaps in the logo drawable scaled to fit.
     */
    public void adjustImageLayout() {
        RelativeLayout.LayoutParams updatedLayoutParams;
        updatedLayoutParams =
                new RelativeLayout.LayoutParams(findViewById(R.id.imlayout).getLayoutParams().width,
                        findViewById(R.id.imlayout).getLayoutParams().height);
        updatedLayoutParams.setMargins(80, 80, 80, 80);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updatedLayoutParams.setMargins(250, 250, 250, 250);
        }
        findViewById(R.id.af_flashImg).setLayoutParams(updatedLayoutParams);
        flashImage.setImageResource(R.drawable.flashscreenlogo);
        flashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Reapplies the 80 px or 250 px margin rule after a rotation; the image source and scale type
     * are left as they were.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams updatedLayoutParams =
                    new RelativeLayout.LayoutParams(findViewById(R.id.imlayout).getLayoutParams().width,
                            findViewById(R.id.imlayout).getLayoutParams().height);
            updatedLayoutParams.setMargins(250, 250, 250, 250);
            findViewById(R.id.af_flashImg).setLayoutParams(updatedLayoutParams);
        } else {
            RelativeLayout.LayoutParams updatedLayoutParams =
                    new RelativeLayout.LayoutParams(findViewById(R.id.imlayout).getLayoutParams().width,
                            findViewById(R.id.imlayout).getLayoutParams().height);
            updatedLayoutParams.setMargins(80, 80, 80, 80);
            findViewById(R.id.af_flashImg).setLayoutParams(updatedLayoutParams);
        }

    }

    /**
     * Sends the USER_OPENED event, type 77, only when a device id is known; with no id nothing is
     * sent and this method does not retry.
     */
    private void sendOpenedEvent() {
        if (AppCore.AppState.core.deviceId != null) {
            String xml =
                    "<lkkast><mtype>" + "77" + "</mtype><deviceid>" + AppCore.AppState.core.deviceId
                            + "</deviceid></lkkast>";
            AppCore.AppState.core.sendEvent(xml, 77, "USER_OPENED", true, "");
        }

    }

    /**
     * Reads the launch URI's path segments. For a path such as /subscribe/abc, the second segment
     * "abc" becomes pendingLink; when the first segment contains @, that segment itself becomes
     * pendingLink. Any other path leaves pendingLink unchanged.
     */
    public void handleIntentUri() {

        String host;
        String path;
        String scheme;


        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {

                try {
                    scheme = uri.getScheme();
                    host = uri.getHost();
                    List<String> params = uri.getPathSegments();

                    // params.get throws when the path has too few segments, for example a bare
                    // host or /subscribe alone, and the catch below turns that into the no-URL
                    // toast.
                    if (params.get(0).equals("subscribe")) {
                        path = params.get(1);
                        AppCore.AppState.pendingLink = path;
                    } else if (params.get(0).contains("@")) {
                        path = params.get(0);
                        AppCore.AppState.pendingLink = path;
                    }
                } catch (Exception ignored) {
                    AppCore.AppState.core.showToast(getString(R.string.toast_nourl), Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 1972 with RESULT_OK is handled. With no device id and a pendingCount
        // of 0, the data load starts; otherwise startup is finished at once and the splash closes.
        if (requestCode == 1972) {
            if (resultCode == RESULT_OK) {
                if (AppCore.AppState.core.deviceId == null && AppCore.AppState.core.pendingCount == 0) {
                    loadData();
                } else {
                    AppCore.AppState.core.finishStartup();

                    finish();
                }
            }
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only those from this screen.
     */
    final void clearNotifications() {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Registers the listener and shows the progress bar at most once; the core then answers
     * through onSuccess or onError. With no network, an indefinite Snackbar offers Retry through
     * NetworkRetryListener and no request state changes.
     */
    final void loadData() {

        if (AppCore.AppState.core.isNetworkAvailable()) {
            if (requestState == 0) {
                AppCore.AppState.core.addListener(this);
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                requestState = 1;
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.af_flashImg),
                    this.getString(R.string.toast_nonw_fl), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new NetworkRetryListener(this));
            snackbar.show();
        }
    }

    /**
     * The Snackbar stays until the user acts on it; Retry is handled by ErrorRetryListener.
     */
    @Override
    public void onError(String message) {
        findViewById(R.id.progress).setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.af_flashImg),
                message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new ErrorRetryListener(this));
        snackbar.show();
    }

    /**
     * Completes startup in this order: the core is refreshed and initialized, a startup event and
     * event "A" are logged through two separate AppEventLogger instances, the core is told startup
     * is finished, and the splash closes.
     */
    @Override
    public void onSuccess() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        AppCore.AppState.core.refresh();
        AppCore.AppState.core.initialize();
        new AppEventLogger(this).logStartup();
        new AppEventLogger(this).logEvent("A");
        AppCore.AppState.core.finishStartup();
        finish();
    }

    /**
     * Builds the upgrade prompt from the core's upgradeMessage, or a default text when it is
     * empty. SKIP is hidden only when upgradeMode is not 2 and latestVersionTime is non-empty,
     * parses, and lies before the current time. So with upgradeMode 2, an empty time or an
     * unparsable time, SKIP always appears.
     */
    final void showUpgradeDialog() {
        AlertDialog.Builder upgradeAlert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        upgradeAlert.setTitle("App Upgrade Available");
        upgradeAlert.setIcon(R.drawable.logoblue);
        if (AppCore.AppState.core.upgradeMessage.isEmpty()) {
            upgradeAlert.setMessage("Please upgrade App to the latest Version.");
        } else {
            upgradeAlert.setMessage(AppCore.AppState.core.upgradeMessage);
        }
        upgradeAlert.setPositiveButton("Upgrade", new UpgradeClickListener(this));
        boolean showSkip = true;
        if (AppCore.AppState.core.upgradeMode != 2) {
            if (!AppCore.AppState.core.latestVersionTime.isEmpty()) {
                String currentTime = AppCore.AppState.core.currentDateTime();
                String myTime = AppCore.AppState.core.latestVersionTime;
                // Both strings must follow the yyyy-MM-dd HH:mm:ss pattern; if either fails to
                // parse, the exception is swallowed and SKIP stays visible.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d1 = null;
                try {
                    d1 = format.parse(currentTime);
                    Date d2 = format.parse(myTime);
                    if (d2.compareTo(d1) < 0) {
                        // Date 2 occurs before Date 1.
                        showSkip = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        if (showSkip)
            upgradeAlert.setNegativeButton("SKIP", new SkipClickListener(this));
        upgradeAlert.create().show();
    }

    /**
     * Turns a non-empty deep-link string into a Bundle through XmppClient.decryptBundle with 0L
     * and stores it as pendingBundle. The core is initialized first when AppFlags.instance is
     * null, and AppState is marked initialized before the client is obtained.
     */
    void handleDeepLink(String deepLinkString) {
        if (deepLinkString != null) {
            if (!deepLinkString.isEmpty()) {
                if (AppCore.AppState != null) {
                    if (AppFlags.instance == null) AppCore.AppState.core.initialize();
                    AppCore.AppState.initialized = true;
                    XmppClient resolver = XmppClient.getInstance(AppCore.AppState);
                    Bundle bundle = resolver.decryptBundle(deepLinkString, 0L);
                    AppCore.AppState.pendingBundle = bundle;
                }
            }
        }
    }
}
