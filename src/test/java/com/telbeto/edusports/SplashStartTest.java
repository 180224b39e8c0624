/*
 * Exercises the app's entry points under Robolectric: the launcher splash with a local API server,
 * the rooted-device warning, a shared link plus notification payload carried through the splash to
 * HomeActivity, and the push service. StartApp.awaitStartedActivity drives the main looper until
 * the app starts its next screen. The tests share static state (AppCore.prefs, AppSettings,
 * AppFlags), so each sets what it needs before building the component. registered() seeds
 * preferences for an already registered device and reloads them into the core.
 */
package com.telbeto.edusports;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.telbeto.edusports.activities.Flashscreen;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppFlags;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.fcm.LKFirebaseMessagingService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import standin.ApiServerStandIn;
import standin.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash registers a new device and hands on to the next screen after 1.5 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void splashHandsOnToTheIntro() throws Exception {
        LKApp app = (LKApp) RuntimeEnvironment.getApplication();
        // Local server whose URL is written as the app's api_url, so device registration talks to
        // it.
        ApiServerStandIn server = new ApiServerStandIn(0, null);
        try {
            // Must be committed before the splash is built, because the splash's registration
            // reads the API URL.
            AppCore.prefs.edit().putString("api_url", server.url("/lkapi")).commit();
            Flashscreen splash = Robolectric.buildActivity(Flashscreen.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // Waits up to 15 s of real time while stepping the looper clock, which lets the 1.5 s
            // hand-off and background registration run.
            Intent next = StartApp.awaitStartedActivity(15000);
            assertNotNull("no screen after the splash", next);
            assertEquals("com.telbeto.edusports.activities.FirstScreenIntroHelp", next.getComponent().getClassName());
            // The intro is reached with the FromPending flag set.
            assertTrue(next.getBooleanExtra("FromPending", false));
            assertTrue(splash.isFinishing());
            assertNotNull(app.core.deviceId);
            assertEquals("device", app.core.xmppUsername);
        } finally {
            server.stop();
        }
    }

    /**
     * Marks the device as registered, initialised, intro seen and mobile verified under id
     * "dev-1". restoreSession then loads these preferences into the running core, so screens take
     * the registered path.
     */
    private static void registered() {
        AppCore.prefs.edit().putString("deviceid", "dev-1").putInt("initstate", 1).putInt("regstatus", 1)
                .putString("xmpp_username", "dev-1").putInt("introseen", 1).putInt("mobileverified", 1).commit();
        AppCore.AppState.core.restoreSession();
    }

    @Test
    public void rootedDeviceGoesNoFurtherThanTheWarning() throws Exception {
        // Build tags "test-keys" are what make the splash show its rooted-device warning instead
        // of moving on.
        ShadowBuild.setTags("test-keys");
        Flashscreen splash = Robolectric.buildActivity(Flashscreen.class).setup().get();
        // A 1 s wait that returns null shows that no screen was started past the warning.
        assertNull(StartApp.awaitStartedActivity(1000));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rooted Device", shadowOf(warning).getTitle().toString());
        // Cancelling the warning, then idling the looper, lets its cancel handling run and finish
        // the splash.
        warning.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sharedLinkAndNotificationReachHomeThroughTheSplash() throws Exception {
        LKApp app = (LKApp) RuntimeEnvironment.getApplication();
        registered();
        // A deep link is the configured link prefix followed by a channel handle, here
        // "Chess_club@club".
        Uri link = Uri.parse(app.getString(R.string.config_deeplinkurl) + "Chess_club@club");
        // The manifest must route this VIEW link to the splash, which is why the link enters
        // there.
        assertEquals(Flashscreen.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name);
        // The rawdata extra carries a kast (channel 101, kast 5001) as a notification would,
        // alongside the link.
        Robolectric.buildActivity(Flashscreen.class, new Intent(Intent.ACTION_VIEW, link)
                .putExtra("rawdata", AppServerStandIn.kast(101, 5001, "Match today"))).setup();
        Intent home = StartApp.awaitStartedActivity(15000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Chess_club@club", home.getStringExtra("pendingLink"));
        // Both the link handle and the kast's server id 5001 arrive at HomeActivity as pending
        // extras.
        assertEquals(5001, home.getBundleExtra("pendingBundle").getLong("serverkastid"));
    }

    @Test
    public void pushWakesTheCoreAndANewTokenIsRegistered() throws Exception {
        ApiServerStandIn server = new ApiServerStandIn(0, null);
        try {
            // Set on AppSettings directly, as this test starts the push service rather than the
            // splash.
            AppSettings.apiUrl = server.url("/lkapi");
            registered();
            // Cleared so the non-null checks after the push prove that onMessageReceived rebuilt
            // them.
            AppFlags.session = null;
            AppFlags.instance = null;
            LKFirebaseMessagingService fcm = Robolectric.setupService(LKFirebaseMessagingService.class);
            // An empty message is enough to wake the core.
            fcm.onMessageReceived(new RemoteMessage(new Bundle()));
            assertNotNull(AppFlags.session);
            assertNotNull(AppFlags.instance);
            fcm.onNewToken("token-2");
            assertEquals("token-2", new ChannelDatabase(fcm).getPushToken());
            // Registration is sent off the test thread, so this polls for up to 5 s (500 × 10 ms)
            // until the server has received a request.
            for (int i = 0; i < 500 && server.received.isEmpty(); i++) Thread.sleep(10);
            assertEquals("AppDeviceRegistration", server.received.get(0).fields.get("_mob_command"));
            // MobParam holds the registration as JSON; it must carry the new token and the
            // restored device id.
            JSONObject param = new JSONObject(server.received.get(0).fields.get("MobParam"));
            assertEquals("token-2", param.getString("pushtoken"));
            assertEquals("dev-1", param.getString("deviceid"));
        } finally {
            server.stop();
        }
    }
}
