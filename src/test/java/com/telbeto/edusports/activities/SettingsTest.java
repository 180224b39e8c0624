/*
 * Robolectric tests for the settings screens: each list row opens its screen, the notification and
 * media download switches persist, the profile form validates and uploads, and sign-out clears the
 * session. setUp starts a server for each test and points the static apiUrl at it before any
 * activity exists, and the After method stops it. Work that finishes in the background is awaited
 * with waitFor, which idles the main looper between polls so posted callbacks run.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppConstant;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.ApiServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ApiServerStandIn server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStandIn(0, null);
        // apiUrl is static, so it is set before any activity is built so that each request from
        // this test reaches this server.
        AppSettings.apiUrl = server.url("/mob");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each time;
     * a last check fails with "timed out". If done is true at once, nothing sleeps.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** Clicks the settings row with this id and returns the screen it started. */
    static Intent clickRow(SettingListActivity settings, int id) {
        ListView list = settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by adapter item id, not position, so moving rows keeps the test
            // valid; with no match the method throws AssertionError.
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void eachSettingsScreenOpensFromItsRow() {
        AppConstant.privacyPolicyURL = "http://127.0.0.1:9/privacy";
        AppSettings.feedbackEmail = "help@example.com";
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity>[] screens = new Class[]{ProfileActivity.class, SettingMapsActivity.class, SettingMediaDLActivity.class,
                NotificationActivity.class, PrivacyPolicyActivity.class, SettingAboutActivity.class};
        // Row ids 1 to 6 map to the array in order, e.g. id 3 must open SettingMediaDLActivity.
        for (int id = 1; id <= screens.length; id++) {
            Intent next = clickRow(settings, id);
            assertEquals(screens[id - 1].getName(), next.getComponent().getClassName());
            // Each started screen is also set up with its intent, so a screen that crashes on
            // start fails the test.
            Robolectric.buildActivity(screens[id - 1], next).setup();
        }
        // Row 7: the feedback dialog sends an e-mail to the configured address.
        clickRow(settings, 7);
        android.app.AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must start a chooser wrapping the mail intent, which the next lines
        // unwrap from EXTRA_INTENT.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void notificationSwitchesPersistAndReachTheSession() {
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        NotificationActivity screen = controller.get();
        SwitchCompat sound = screen.findViewById(R.id.notify_sound_switch);
        sound.performClick();
        // The choice is expected in the database only after pause, and the session config is
        // updated at the same point.
        controller.pause();
        assertEquals("1", new ChannelDatabase(app).getSetting("notificationmute"));
        assertTrue(AppCore.AppState.config.silentMode);

        controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        SwitchCompat enabled = controller.get().findViewById(R.id.notify_enable_switch);
        // A fresh screen reads the saved mute, so the sound switch shows unchecked while
        // notificationmute is "1".
        assertFalse(((SwitchCompat) controller.get().findViewById(R.id.notify_sound_switch)).isChecked());
        enabled.performClick();
        controller.pause();
        // Turning notifications off stores "0" under notification.
        assertEquals("0", new ChannelDatabase(app).getSetting("notification"));
        // The message handler reads the session; a restored session keeps the choice.
        AppCore.AppState.session.restoreSession();
        // Both choices must survive a restore: notifications off and silent mode still on.
        assertFalse(AppCore.AppState.config.notificationsEnabled);
        assertTrue(AppCore.AppState.config.silentMode);
    }

    @Test
    public void mediaDownloadSwitchPersists() {
        // The pair (3, 1) is what the images-on-mobile switch governs: false before the click,
        // true after, with no pause, so the switch saves on click.
        assertFalse(SettingMediaDLActivity.isAutoDownload(3, 1));
        SettingMediaDLActivity screen = Robolectric.buildActivity(SettingMediaDLActivity.class).setup().get();
        ((SwitchCompat) screen.findViewById(R.id.mediadl_images_mobile)).performClick();
        assertTrue(SettingMediaDLActivity.isAutoDownload(3, 1));
        screen = Robolectric.buildActivity(SettingMediaDLActivity.class).setup().get();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.mediadl_images_mobile)).isChecked());
    }

    @Test
    public void profileIsEditedAndSaved() throws Exception {
        // Replies are keyed by command; profileid 42 is the value the wait below looks for.
        server.replies.put("AppUpdateUserProfile", "{\"status_value\":1,\"profileid\":42}");
        server.replies.put("AppUpdateProfilePhoto", "{\"status_value\":1,\"data\":\""
                + Base64.encodeToString("JPEGDATA".getBytes(), Base64.NO_WRAP) + "\"}");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("FROM", ProfileActivity.Origin.Settings.toString())).setup().get();
        EditText name = profile.findViewById(R.id.profile_name);
        // A form that fails its check is not left behind a spinner.
        name.setText("");
        profile.findViewById(R.id.profile_submit).performClick();
        // After a failed check the spinner is gone and no request was sent.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_progress).getVisibility());
        assertTrue(server.received.isEmpty());

        File photo = new File(app.getCacheDir(), "chosen.jpeg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("PICKED".getBytes());
        out.close();
        // The image path is set directly instead of going through a picker; the file's bytes
        // "PICKED" must reach the server as the upload.
        profile.imagePath = photo.getPath();
        name.setText("Asha Rao");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("asha@example.com");
        profile.findViewById(R.id.profile_submit).performClick();
        // The session gets profileId 42 only after both replies are handled, so this waits for the
        // whole save.
        waitFor(() -> AppCore.AppState.session.profile.profileId == 42);

        // The photo is uploaded first and the profile second; the order is asserted.
        assertEquals("AppUpdateProfilePhoto", server.received.get(0).fields.get("_mob_command"));
        assertEquals("PICKED", new String(server.received.get(0).file));
        assertTrue(server.received.get(1).fields.get("MobParam").contains("Asha Rao"));
        assertEquals("Asha Rao", AppCore.AppState.session.getUserName());
        assertEquals("asha@example.com", new ChannelDatabase(app).getSetting("profile.email"));
        // The photo is saved under the app's files directory at this fixed path.
        assertTrue(new File(app.getFilesDir(), "LK/profile/pphoto.jpeg").exists());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_summary).getVisibility());
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToTheStart() {
        // Seeds a verified, registered user in the preferences; restoreSession loads it into the
        // session.
        AppCore.prefs.edit().putInt("mobileverified", 1).putInt("introseen", 1).putString("profile_name", "Asha").commit();
        AppCore.AppState.session.restoreSession();
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        settings.findViewById(R.id.setting_sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AppCore.AppState.session.mobileVerified);
        assertEquals(null, AppCore.AppState.session.profile.name);
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The start screen is the package name plus the registration_screen preference, or the
        // resource default if none is stored.
        assertEquals(app.getPackageName() + "." + AppCore.prefs.getString("registration_screen",
                app.getString(R.string.config_registration_screen)), next.getComponent().getClassName());
    }
}
