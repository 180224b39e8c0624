/*
 * Checks how NetworkChecker picks the next onboarding screen from stored preferences and fields,
 * and what openNextScreen starts. Before each test a registered device is written to the shared
 * preferences and restoreSession loads them into the core, so a test changes the preferences (then
 * restores the session again) or sets core fields, then calls nextScreen or openNextScreen.
 * Started screens are read back through Robolectric's shadow of the application. The static
 * appType is put back to 0 after each test so that one test's value does not carry into the next.
 */
package com.telbeto.edusports.core;

import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch router: which screen the onboarding state leads to, and what it is given. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouterTest {
    private LKApp app;
    private NetworkChecker core;

    @Before
    public void registeredDevice() {
        // The cast works because Robolectric starts the TestLKApp subclass of LKApp.
        app = (LKApp) RuntimeEnvironment.getApplication();
        // No introseen value is written, so with this state alone the route begins at the intro.
        AppCore.prefs.edit().putString("deviceid", "dev-1").putInt("initstate", 1).putInt("regstatus", 1)
                .putString("xmpp_username", "dev-1").commit();
        core = app.core;
        // The core reads the preferences only when restoreSession runs, so the commit must come
        // first.
        core.restoreSession();
    }

    @After
    public void defaults() {
        AppSettings.appType = 0;
    }

    private Intent started() {
        // Returns and consumes the next started Intent, or null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void blockedDeviceOpensNoOnboardingScreen() {
        AppCore.prefs.edit().putBoolean("device_blocked", true).putString("block_info", "Blocked by admin").commit();
        // The block flags are read only by a new restoreSession; after it the router stops at
        // PENDING.
        core.restoreSession();
        assertEquals(NetworkChecker.PENDING, core.nextScreen());
        core.openNextScreen();
        // Depending on whether the build has the PENDING screen class, openNextScreen either
        // starts it or starts nothing and shows the block text as a toast.
        if (core.exists(NetworkChecker.PENDING)) {
            assertEquals(app.getPackageName() + "." + NetworkChecker.PENDING, started().getComponent().getClassName());
        } else {
            assertNull(started());
            assertEquals("Blocked by admin", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void introNotSeenOpensIntro() {
        assertEquals(NetworkChecker.INTRO, core.nextScreen());
        core.openNextScreen();
        Intent intent = started();
        assertEquals("com.telbeto.edusports.activities.FirstScreenIntroHelp", intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("FromPending", false));
    }

    @Test
    public void introSeenOnScreenGoesToRegistration() {
        // Setting the field is enough for routing; openNextScreen also writes it to the
        // preferences as introseen.
        core.introSeen = 1;            // as FirstScreenIntroHelp sets it
        assertEquals(app.getString(com.telbeto.edusports.R.string.config_registration_screen), core.nextScreen());
        core.openNextScreen();
        assertEquals(1, AppCore.prefs.getInt("introseen", 0));   // kept for the next start
    }

    @Test
    public void registeredUserGoesHome() {
        // Events B and C plus markVerified bring the route to HOME; with appType 8 the same state
        // leads to GALLERY.
        new AppEventLogger(app).logEvent("B");
        new AppEventLogger(app).logEvent("C");
        core.markVerified();
        assertEquals(NetworkChecker.HOME, core.nextScreen());
        AppSettings.appType = 8;
        assertEquals(NetworkChecker.GALLERY, core.nextScreen());
    }

    @Test
    public void requiredEmailAndLocationComeBeforeHome() {
        AppCore.prefs.edit().putInt("introseen", 1).putInt("mobileverified", 1).putBoolean("emailrequired", true)
                .putBoolean("locationrequired", true).commit();
        // Required email and location hold the route back from home, email first, then location
        // once emailVerified is set.
        core.restoreSession();
        assertEquals(NetworkChecker.EMAIL, core.nextScreen());
        core.emailVerified = true;     // as EmailVerificationActivity sets it
        assertEquals(NetworkChecker.LOCATION, core.nextScreen());
        core.openNextScreen();
        Intent intent = started();
        assertTrue(intent.getBooleanExtra("FromPending", false));
        // The map screen and its extra are checked only when the build has the LOCATION screen.
        if (core.exists(NetworkChecker.LOCATION)) {
            assertEquals("com.telbeto.edusports.activities.MapActivity", intent.getComponent().getClassName());
            assertEquals("Setting", intent.getStringExtra("activityFrom"));
        }
    }

    @Test
    public void deepLinkIsKeptUntilHome() {
        Bundle payload = new Bundle();
        payload.putString("msgtype", "KAST");
        app.pendingLink = "school-news";
        app.pendingBundle = payload;
        // While the route stops at the intro, pendingLink stays on the application.
        core.openNextScreen();                       // the intro: the link waits
        assertNotNull(started());
        assertEquals("school-news", app.pendingLink);

        new AppEventLogger(app).logEvent("B");
        new AppEventLogger(app).logEvent("C");
        // Once the route goes on, the link and its bundle travel as extras of the started Intent
        // and are cleared from the application.
        core.openNextScreen();                       // home (or the furthest screen before it)
        Intent intent = started();
        assertEquals("school-news", intent.getStringExtra("pendingLink"));
        assertEquals("KAST", intent.getBundleExtra("pendingBundle").getString("msgtype"));
        assertTrue(intent.getBooleanExtra("FromPending", false));
        assertNull(app.pendingLink);
        assertNull(app.pendingBundle);
    }
}
