/*
 * Exercises the app-side handlers that a generic kast page (KastCategeory 1) reaches from its
 * form, under Robolectric. The Before hook inserts subscribed channel 700, kast 7001 tied to form
 * 77 and survey 31, and that form's edit and view bodies taken from SurveyFormTest. It then opens
 * KastActivity on the kast as from the inbox and runs FormsTest.loaded on the page's form player.
 * Tests either pass a bridge method name and arguments to FormsTest.page, or click views on the
 * page and its activity. They then check the toolbar menu, popups, toasts, dialogs, the last
 * JavaScript evaluated in the web view, preferences and database rows.
 */
package app.channel.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;

import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static app.channel.ui.FormsTest.loaded;
import static app.channel.ui.FormsTest.page;
import static app.channel.ui.FormsTest.row;
import static app.channel.ui.FormsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calls the form of a generic kast page (KastCategeory 1) makes on the app through EventBridge, each carried out on the page. */
@RunWith(RobolectricTestRunner.class)
public class KastPageBridgeTest {
    /**
     * The kast page fragment found in the pager; every test acts on it or its formPlayer.
     */
    private ContactFragment survey;

    @Before
    public void open() {
        SQLiteDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase();
        // The local id that insert returns for channel 700 is stored on the kast below as its
        // ChannelID.
        long channel = db.insert("LK_Channel", null, row("ChannelServerID", 700, "ChannelName", "Canteen", "ChannelType", 1, "IsSubscribed", 1));
        // ServerFromId 77 ties the kast to the form row inserted next, and IsKastShareable starts
        // at 1, which the toolbar menu test relies on.
        long kastId = db.insert("LK_Kast", null, row("KastServerID", 7001, "ChannelID", (int) channel, "KastsChannelServerID", 700,
                "Title", "Lunch survey", "Description", "<fields/>", "KastCategeory", 1, "ServerFromId", 77, "SurveyID", 31,
                "IsKastShareable", 1, "ShowKastUID", 1));
        // All three download statuses are 1, so the stored bodies are used as they are;
        // SurveyFormTest covers BodyDownloadStatus 0, where the body is fetched first.
        db.insert("LK_Form", null, row("FormID", 77, "ChannelServerID", 700, "FormName", "Lunch", "HtmlDataBody", SurveyFormTest.EDIT,
                "ViewHtmlDataBody", SurveyFormTest.VIEW, "FieldDownloadStatus", 1, "BodyDownloadStatus", 1, "ViewBodyDownloadStatus", 1));
        KastActivity pager = KastFixtures.open(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
                .putExtra("kastID", kastId).putExtra("requestFrom", "Inbox"));
        // Keeps the last GenericChannelFragment among the activity's fragments.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof GenericChannelFragment) survey = (ContactFragment) f;
        }
        // The form player is brought to its loaded state before any test calls into the page.
        loaded(survey.formPlayer);
    }

    @After
    public void close() {
        KastFixtures.closeAll();
    }

    /** The kast changes (social info): the page reads it again and, once its form is ready, the toolbar menu follows it. */
    @Test
    public void readyFormRebuildsTheToolbarMenu() throws Exception {
        // Share starts visible because the seeded kast has IsKastShareable 1.
        Menu menu = ((Toolbar) survey.requireActivity().findViewById(R.id.a_kast_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_item_share).isVisible());
        // Only the database changes here. The KAST_SOCIAL_INFO broadcast for server kast 7001
        // makes the page read the kast again. The menu follows only after the page reports
        // onViewReady, and share is then hidden.
        new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE LK_Kast SET IsKastShareable=0");
        Bundle social = new Bundle();
        social.putLong("serverkastid", 7001);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("KAST_SOCIAL_INFO")
                .putExtra("socialbundle", social));
        page(survey.formPlayer, "onViewReady");
        assertFalse(menu.findItem(R.id.menu_item_share).isVisible());
    }

    /** A tap on the kast's title opens its menu, whose first item bookmarks it. */
    @Test
    public void titleTapOpensTheKastMenu() {
        // A tap on the title opens a popup menu; choosing item 0 through its listener stores
        // IsBookMarked 1 on kast 7001.
        survey.rootView.findViewById(R.id.f_mk_MsgTitle).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(1, KastFixtures.number("SELECT IsBookMarked FROM LK_Kast WHERE KastServerID=7001"));
    }

    /** On a generic page a tap on the body opens and closes the share choices; one on the kast's number reads it again. */
    @Test
    public void bodyTapTogglesSharingAndNumberTapReloads() {
        View choices = survey.requireActivity().findViewById(R.id.a_kast_sharesubmenu);
        // Two taps on the body container toggle the activity's share submenu from visible to gone.
        survey.rootView.findViewById(R.id.parent).performClick();
        assertEquals(View.VISIBLE, choices.getVisibility());
        survey.rootView.findViewById(R.id.parent).performClick();
        assertEquals(View.GONE, choices.getVisibility());

        // The rename happens only in the database, so the new title on screen proves that the
        // number tap read the kast again; the progress dialog must also be closed after that
        // reload.
        new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE LK_Kast SET Title='Dinner survey'");
        survey.rootView.findViewById(R.id.f_mk_uniqueid).performClick();
        assertEquals("Dinner survey", ((TextView) survey.rootView.findViewById(R.id.f_mk_MsgTitle)).getText().toString());
        assertFalse(((KastActivity) survey.requireActivity()).progressDialog.isShowing());
    }

    /** The share choices a body tap opened close when the page scrolls. */
    @Test
    public void scrollClosesTheShareChoices() throws Exception {
        KastActivity screen = (KastActivity) survey.requireActivity();
        survey.rootView.findViewById(R.id.parent).performClick();
        assertTrue(screen.floatingMenu.isShowing);
        // dispatchOnScrollChanged is not public, so it is called by reflection on the scroll
        // view's tree observer to fire the scroll listeners.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(survey.rootView.findViewById(R.id.scview).getViewTreeObserver());
        // Idling the main looper runs any work posted by the scroll listener before the floating
        // menu and shareMenuOpen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.floatingMenu.getVisibility());
        assertFalse(screen.shareMenuOpen);
    }

    /** A link kast's thumbnail opens the link in the browser (with "http://" when it has no scheme) and tells the server. */
    @Test
    public void linkOpensInTheBrowserAndIsLogged() {
        // Registers the device before the link tap, whose log must land in LK_Outbox.
        KastFixtures.registered();
        // Stores link type 1 with a bare host and no scheme, then taps the number so the page
        // reads the new link before the thumbnail is tapped.
        new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE LK_Kast SET URLType=1, URL='example.org/menu'");
        survey.rootView.findViewById(R.id.f_mk_uniqueid).performClick();
        survey.rootView.findViewById(R.id.ThumbMedia).performClick();
        Intent opened = shadowOf(survey.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/menu", opened.getDataString());
        // The log is one outbox row whose content carries acktype 4 with kast 7001 and channel
        // 700.
        assertEquals(1, KastFixtures.number("SELECT COUNT(*) FROM LK_Outbox WHERE Content LIKE ?",
                "%<acktype>4</acktype><kastid>7001</kastid><channelid>700</channelid>%"));
    }

    /** The page's send button asks first: No keeps the form, Yes sends it. */
    @Test
    public void sendButtonAsksFirst() {
        // Each press of send opens a confirmation dialog: No leaves no submit call in the web
        // view, and Yes evaluates the guarded LKForm.submit.
        View send = survey.rootView.findViewById(R.id.saveForm);
        send.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing script into the text null, so the check does not throw
        // when nothing was evaluated.
        assertFalse(String.valueOf(web(survey.formPlayer).getLastEvaluatedJavascript()).contains("LKForm.submit("));
        send.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web(survey.formPlayer).getLastEvaluatedJavascript().startsWith("window.LKForm && LKForm.submit("));
    }

    /** A sent form opened for editing goes from the screen's edit bar, which asks, at once: its fields cannot take the focus. */
    @Test
    public void editedFormGoesFromTheEditBar() {
        // SubmitStatus 4 on the kast, then a number tap to read it again; the toolbar's edit item
        // then reopens the form, which is loaded again before the edit bar's submit is tapped.
        new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE LK_Kast SET SubmitStatus=4");
        survey.rootView.findViewById(R.id.f_mk_uniqueid).performClick();
        KastActivity screen = (KastActivity) survey.requireActivity();
        shadowOf(screen).clickMenuItem(R.id.menu_item_edit);
        shadowOf(Looper.getMainLooper()).idle();
        loaded(survey.formPlayer);
        screen.findViewById(R.id.a_kast_edit_submit).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This path confirms with the framework AlertDialog rather than the AppCompat one; the
        // submit passes true,true, and the body container blocks focus for its descendants.
        assertEquals("window.LKForm && LKForm.submit(true,true)", web(survey.formPlayer).getLastEvaluatedJavascript());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, ((ViewGroup) survey.rootView.findViewById(R.id.parent)).getDescendantFocusability());
    }

    @Test
    public void pageToastIsShown() throws Exception {
        page(survey.formPlayer, "showToast", "Saved", Toast.LENGTH_SHORT);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** The cart keeps one currency: a line in it joins the open bag and adds to its total; one in another is refused. */
    @Test
    public void cartTakesOneCurrency() throws Exception {
        // 2 × 2.5 = 5 INR plus 1 × 3 = 3 INR gives a single bag worth 8 with two lines; the USD
        // line is refused with a toast and adds no bag or line.
        page(survey.formPlayer, "addToCart", "A1", "Apples", "2", "2.5", "INR");
        page(survey.formPlayer, "addToCart", "B1", "Bread", "1", "3", "INR");
        page(survey.formPlayer, "addToCart", "C1", "Cola", "1", "1", "USD");
        assertEquals("Cannot add Different Currency", ShadowToast.getTextOfLatestToast());
        assertEquals(1, KastFixtures.number("SELECT COUNT(*) FROM LK_ShoppingBag"));
        assertEquals(8, KastFixtures.number("SELECT Amount FROM LK_ShoppingBag"));
        assertEquals(2, KastFixtures.number("SELECT COUNT(*) FROM LK_ShoppingBagItem"));
    }

    @Test
    public void pageSendButtonSendsTheForm() throws Exception {
        // A refresh call from the page submits the form with the same guarded script as the send
        // button's Yes.
        page(survey.formPlayer, "refresh");
        assertTrue(web(survey.formPlayer).getLastEvaluatedJavascript().startsWith("window.LKForm && LKForm.submit("));
    }

    @Test
    public void hashedLinkIsAnsweredWithTheEncodedDescriptor() throws Exception {
        // The answer passes an encoded descriptor to LKForm.updateFieldValues, followed by the
        // same key and user arguments.
        page(survey.formPlayer, "openHashedLink", "key1", "user1");
        String js = web(survey.formPlayer).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("LKForm.updateFieldValues(\"") && js.endsWith(",\"key1\",\"user1\")"));
    }

    @Test
    public void keptValueIsForgottenOnRequest() throws Exception {
        // The value is kept under q1 in the SurveyFragment preferences, and requestCode for q1
        // removes that key.
        survey.putPreference("q1", "Soup");
        page(survey.formPlayer, "requestCode", "q1");
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SurveyFragment", Context.MODE_PRIVATE).contains("q1"));
    }

    @Test
    public void locationFieldAsksForAFixOnceAllowed() throws Exception {
        // With fine location granted, a location field request leaves the page waiting for a fix
        // once the looper has run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page(survey.formPlayer, "setRecordField", "where", "pin1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(survey.waitingForLocation);
    }
}
