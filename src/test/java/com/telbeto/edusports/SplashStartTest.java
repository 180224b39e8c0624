package com.telbeto.edusports;

import android.content.Intent;

import com.telbeto.edusports.activities.Flashscreen;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the splash registers a new device and hands on to the next screen after 1.5 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class SplashStartTest {

    @Test
    public void splashHandsOnToTheIntro() throws Exception {
        LKApp app = (LKApp) RuntimeEnvironment.getApplication();
        LocalApiServer server = new LocalApiServer();
        try {
            AppCore.prefs.edit().putString("api_url", server.url()).commit();
            Flashscreen splash = Robolectric.buildActivity(Flashscreen.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Intent next = StartApp.awaitStartedActivity(15000);
            assertNotNull("no screen after the splash", next);
            assertEquals("com.telbeto.edusports.activities.FirstScreenIntroHelp", next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("FromPending", false));
            assertTrue(splash.isFinishing());
            assertNotNull(app.core.deviceId);
            assertEquals("device", app.core.xmppUsername);
        } finally {
            server.stop();
        }
    }
}
