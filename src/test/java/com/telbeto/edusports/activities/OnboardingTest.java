/*
 * Drives the onboarding screens (intro pager, mobile and email verification, role choice, intro
 * form and the pending screen) as the launch router opens them, checking which screen each hands
 * on to. Each test starts from a registered device whose API calls go to a local HTTP server that
 * records every request. await lets a request reach the server and its reply be handled on the
 * main looper, lastParam reads the JSON the app sent, and nextScreen checks the hand-over intent.
 * Progress is checked through AppEventLogger events, session fields and saved settings.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.firebasesignin.FirebaseMobileVerification;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.views.FormView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding screens, each opened as the launch router hands over to it (extra FromPending). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private LKApp app;
    private ApiServerStandIn server;

    @Before
    public void registeredDevice() throws Exception {
        app = (LKApp) RuntimeEnvironment.getApplication();
        // The server is built with no directory, so it serves no files and only answers API
        // commands.
        server = new ApiServerStandIn(0, null);
        AppSettings.apiUrl = server.url("/lkapi");
        // Device id and status prefs are written before restoreSession so the session loads them
        // as an existing registration.
        AppCore.prefs.edit().putString("deviceid", "dev-1").putInt("initstate", 1).putInt("regstatus", 1).commit();
        app.core.restoreSession();
    }

    @After
    public void stop() {
        server.stop();
        // homeScreen is static and one test sets it to 1, so it is put back to 0 to keep it out of
        // later tests.
        AppSettings.homeScreen = 0;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Every screen is opened with FromPending set, as the launch router would open it.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("FromPending", true)).setup().get();
    }

    /** Lets the HTTP request run until the server has received count requests and the reply is handled. */
    private void await(int count) throws InterruptedException {
        // Waits up to about five seconds for the requests to arrive, then idles the main looper
        // for about half a second so the reply handler runs.
        for (int i = 0; i < 500 && server.received.size() < count; i++) Thread.sleep(10);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JSONObject lastParam() throws Exception {
        // Parses the MobParam form field of the most recent request as JSON.
        return new JSONObject(server.received.get(server.received.size() - 1).fields.get("MobParam"));
    }

    private String nextScreen() {
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // screen started after the previous one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        // The screen being handed to must also be marked FromPending.
        assertTrue(next.getBooleanExtra("FromPending", false));
        return next.getComponent().getClassName();
    }

    @Test
    public void introPagerPagesAndSkip() {
        // Set before opening, so the intro screen is built with homeScreen 1; it is reset after
        // the test.
        AppSettings.homeScreen = 1;
        FirstScreenIntroHelp intro = open(FirstScreenIntroHelp.class);
        ViewPager pager = intro.findViewById(R.id.ih_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, app.session.introSeen);
        // The current page's indicator shows one glyph and the others another; after moving to
        // page 2 the glyphs must swap.
        String hollow = intro.indicators[1].getText().toString(), filled = intro.indicators[0].getText().toString();
        assertNotEquals(hollow, filled);
        pager.setCurrentItem(2, false);
        // The page change is delivered through the main looper, so it is idled before the
        // indicators are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(filled, intro.indicators[2].getText().toString());
        assertEquals(hollow, intro.indicators[0].getText().toString());

        intro.findViewById(R.id.ih_skip).performClick();
        assertTrue(intro.isFinishing());
        // Skipping logs event B and moves on to mobile verification.
        assertTrue(new AppEventLogger(app).has("B"));
        assertEquals("com.telbeto.edusports.activities.MobileVerification", nextScreen());
    }

    /** The form page's script, as its calls reach the screen. */
    private static ChatEventHub.ChatEventListener script(FormView view) throws Exception {
        // Reads FormView's private callback field by reflection so tests can make the calls the
        // page's script would make.
        java.lang.reflect.Field callback = FormView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        return (ChatEventHub.ChatEventListener) callback.get(view);
    }

    @Test
    public void skipWithNoChannelGoesOnWithTheOnboardingBeforeTheChannelSearch() {
        // With no verification done yet, skip leads to MobileVerification.
        open(FirstScreenIntroHelp.class).findViewById(R.id.ih_skip).performClick();
        assertEquals(MobileVerification.class.getName(), nextScreen());

        // Once event C is logged and the session is marked verified, the same skip leads to the
        // channel search instead; this intent is read directly, so FromPending is not checked for
        // it.
        new AppEventLogger(app).logEvent("C");
        app.core.markVerified();
        FirstScreenIntroHelp intro = open(FirstScreenIntroHelp.class);
        intro.findViewById(R.id.ih_skip).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void registrationScreenSettingChoosesTheScreen() {
        // The setting names the registration screen by its class path under the app package;
        // leaving the intro with back then opens that screen.
        AppCore.prefs.edit().putString("registration_screen", "firebasesignin.FirebaseMobileVerification").commit();
        open(FirstScreenIntroHelp.class).onBackPressed();
        assertEquals(FirebaseMobileVerification.class.getName(), nextScreen());
    }

    @Test
    public void aRoleWithAFormLeadsToTheFormThenHome() throws Exception {
        new AppEventLogger(app).logEvent("B");
        new AppEventLogger(app).logEvent("C");
        app.core.markVerified();
        ChannelDatabase db = new ChannelDatabase(app);
        // Role 3 maps to form 55, and the form row's HTML body is inserted directly so the form
        // screen can load it.
        db.saveRoleFormMapping(new JSONArray("[{\"roleid\":3,\"formid\":55,\"rolename\":\"Coach\"}]"));
        db.getDatabase().execSQL("INSERT INTO LK_Form (FormID, ChannelServerID, HtmlDataBody) VALUES (55, 0, '<form>licence</form>')");
        // With one role there is no choice to make, so it is sent at once; await(1) waits for that
        // request.
        open(UserAppRoleChooserActivity.class);   // one role: sent at once
        await(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(55, next.getLongExtra("formid", 0));

        IntroFormActivity form = Robolectric.buildActivity(IntroFormActivity.class, next).setup().get();
        // The form view is expected to load the stored HTML body.
        assertEquals("<form>licence</form>", shadowOf(form.formView).getLastLoadDataWithBaseURL().data);
        form.findViewById(R.id.submit_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Hands the page's field data to the screen as the script would; the screen then clears
        // formPending, closes and opens HomeActivity.
        script(form.formView).setFormData("<fields><licence>C-12</licence></fields>");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.core.roleSelection.formPending);
        assertTrue(form.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    @Test
    public void introFormScriptShowsToastsAndRemovesMedia() throws Exception {
        IntroFormActivity form = Robolectric.buildActivity(IntroFormActivity.class,
                new Intent(app, IntroFormActivity.class).putExtra("introid", "<form></form>")).setup().get();
        // onPageFinished is called by hand, since the page does not load here.
        shadowOf(form.formView).getWebViewClient().onPageFinished(form.formView, "file:///");
        script(form.formView).showToast("Photo too large", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photo too large", ShadowToast.getTextOfLatestToast());
        script(form.formView).removeMedia(1, "photo");
        shadowOf(Looper.getMainLooper()).idle();
        // Removing a media field makes the screen clear that field through a setEditorValue call
        // with an empty value, media index 1 and field name photo.
        assertEquals("window.LKForm && LKForm.setEditorValue(\"\",1,\"photo\")", shadowOf(form.formView).getLastEvaluatedJavascript());
    }

    @Test
    public void mobileNumberIsVerifiedWithTheServerCode() throws Exception {
        MobileVerification screen = open(MobileVerification.class);
        ((EditText) screen.findViewById(R.id.a_set_name)).setText("Ana Ruiz");
        ((EditText) screen.findViewById(R.id.a_set_mobnumber)).setText("9876543210");
        screen.findViewById(R.id.submit_mob_register).performClick();
        // Submitting name and number sends AppMobileVerification with the number and switches to
        // the code entry layout.
        await(1);
        assertEquals("AppMobileVerification", server.received.get(0).fields.get("_mob_command"));
        assertEquals("9876543210", lastParam().getString("mobile"));
        assertEquals(screen.verificationLayout, screen.viewSwitcher.getCurrentView());

        // The code check is set to fail first, so its status_text should be shown as a toast and
        // the screen should stay open.
        server.replies.put("AppMobileVerificationCodeValidation", "{\"status_value\":0,\"status_text\":\"Invalid code\"}");
        EditText code = screen.findViewById(R.id.a_set_smscode);
        // Typing the code alone sends it, with no button press; each await counts one more request
        // received.
        code.setText("111111");
        await(2);
        assertEquals("111111", lastParam().getString("vcode"));
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.session.mobileVerified);
        assertFalse(screen.isFinishing());

        // With status_value 1 the second code is accepted: the session is verified, event C is
        // logged and the number is saved as user.mobile.
        server.replies.put("AppMobileVerificationCodeValidation", "{\"status_value\":1}");
        code.setText("");
        code.setText("123456");
        await(3);
        assertEquals(1, app.session.mobileVerified);
        assertTrue(new AppEventLogger(app).has("C"));
        assertEquals("9876543210", new ChannelDatabase(app).getSetting("user.mobile"));
        assertTrue(screen.isFinishing());
        nextScreen();
    }

    @Test
    public void emailIsVerifiedAndHandsOn() throws Exception {
        // The pref is loaded into the session so the email step is required, and its skip button
        // is hidden.
        AppCore.prefs.edit().putBoolean("emailrequired", true).commit();
        app.core.restoreSession();
        EmailVerificationActivity screen = open(EmailVerificationActivity.class);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.evv_skip).getVisibility());
        ((EditText) screen.findViewById(R.id.evv_email)).setText("ana@example.org");
        screen.findViewById(R.id.evv_send).performClick();
        await(1);
        assertEquals("ana@example.org", lastParam().getString("email"));
        ((EditText) screen.findViewById(R.id.evv_code)).setText("4821");
        // Sending the code completes verification: emailVerified is set and event D is logged.
        screen.findViewById(R.id.evv_verify).performClick();
        await(2);
        assertEquals("4821", lastParam().getString("vcode"));
        assertTrue(app.session.emailVerified);
        assertTrue(new AppEventLogger(app).has("D"));
        assertTrue(screen.isFinishing());
        nextScreen();
    }

    @Test
    public void chosenRoleIsSavedAndHandsOn() throws Exception {
        new ChannelDatabase(app).saveRoleCategories(new JSONArray("[{\"roleid\":1,\"rolename\":\"Student\"},{\"roleid\":2,\"rolename\":\"Coach\"}]"));
        UserAppRoleChooserActivity screen = open(UserAppRoleChooserActivity.class);
        ListView list = screen.findViewById(R.id.role_list);
        // Position 1 is the second category, role 2; the confirm dialog must be accepted before
        // the request is sent.
        shadowOf(list).performItemClick(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(1);
        assertEquals("AppRoleUpdateUserSelectedRole", server.received.get(0).fields.get("_mob_command"));
        assertEquals(2, lastParam().getLong("roleid"));
        assertEquals(2, app.core.roleSelection.roleId);
        // The choice is kept both in the session and as the selectedrole setting.
        assertEquals("2", new ChannelDatabase(app).getSetting("selectedrole"));
        assertTrue(new AppEventLogger(app).has("F"));
        assertTrue(screen.isFinishing());
        nextScreen();
    }

    @Test
    public void pendingScreenRestartsTheAppFresh() {
        // regstatus 4 is loaded into the session before the pending screen opens, which shows its
        // message and a dialog.
        AppCore.prefs.edit().putInt("regstatus", 4).commit();
        app.core.restoreSession();
        PendingActivity screen = open(PendingActivity.class);
        assertEquals(app.getString(R.string.ob_pending_msg), ((TextView) screen.findViewById(R.id.pending_message)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        // This security manager allows every permission but turns System.exit into a
        // SecurityException carrying the status, so the app's exit can be observed without
        // stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The earlier manager is restored even if the click throws something else.
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exit);
        // The restart clears the stored device id and starts the splash screen with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        assertNull(AppCore.prefs.getString("deviceid", null));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telbeto.edusports.activities.Flashscreen", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
