/*
 * Follows a survey kast (KastCategeory 3) through its form page. The tests save a draft and reopen
 * it, send the survey to the API as SurveySendSurvey, fetch a form body not yet stored, and fill
 * fields from a picked document or picture. setUp inserts channel 700, kast 7001 tied to form 77
 * and survey 31, and the form's edit and view bodies, then starts a server and points
 * AppSettings.apiUrl at its /mob path. Each open destroys the previous activity, so a reopened
 * page can take saved drafts or state only from the database. tearDown destroys the last activity
 * and stops the server.
 */
package app.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import standin.ApiServerStandIn;

import static app.channel.ui.FormsTest.loaded;
import static app.channel.ui.FormsTest.page;
import static app.channel.ui.FormsTest.row;
import static app.channel.ui.FormsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A survey carried by a kast: kept as a draft, opened again, sent as SurveySendSurvey and then shown as sent. */
@RunWith(RobolectricTestRunner.class)
public class SurveyFormTest {
    /**
     * EDIT is a form with one field named q1 and VIEW the body shown once the survey is sent;
     * KastPageBridgeTest reuses both.
     */
    static final String EDIT = "<form><input name='q1'></form>", VIEW = "<p>Thanks</p>";
    private ApiServerStandIn server;
    private ChannelDatabase data;
    private long kastId;
    /**
     * Controller of the activity now shown, kept so that open and tearDown can take it down.
     */
    private ActivityController<KastActivity> shown;

    @Before
    public void setUp() throws Exception {
        data = new ChannelDatabase(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = data.getDatabase();
        long channel = db.insert("LK_Channel", null, row("ChannelServerID", 700, "ChannelName", "Canteen", "ChannelType", 1,
                "IsSubscribed", 1));
        kastId = db.insert("LK_Kast", null, row("KastServerID", 7001, "ChannelID", (int) channel, "KastsChannelServerID", 700,
                "Title", "Lunch survey", "Description", "<fields/>", "KastCategeory", 3, "ServerFromId", 77, "SurveyID", 31,
                "IsKastShareable", 1));
        db.insert("LK_Form", null, row("FormID", 77, "ChannelServerID", 700, "FormName", "Lunch", "HtmlDataBody", EDIT,
                "ViewHtmlDataBody", VIEW, "FieldDownloadStatus", 1, "BodyDownloadStatus", 1, "ViewBodyDownloadStatus", 1));
        // Built with no folder of files; its /mob address becomes the API address, so the survey
        // send lands in its received list.
        server = new ApiServerStandIn(0, null);
        AppSettings.apiUrl = server.url("/mob");
        // Sets a device id in the session before any request is made.
        LKApp.AppState.session.deviceId = "dev-1";
    }

    @After
    public void tearDown() {
        if (shown != null) shown.pause().stop().destroy();
        server.stop();
    }

    /**
     * Takes down any earlier activity, opens the kast as from the inbox and runs pending
     * main-thread work. It returns the first ContactFragment after its form player is loaded, or
     * fails the test if there is none.
     */
    private ContactFragment open() {
        if (shown != null) shown.pause().stop().destroy();
        shown = Robolectric.buildActivity(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
                .putExtra("kastID", kastId).putExtra("requestFrom", "Inbox")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : shown.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) {
                loaded(((ContactFragment) f).formPlayer);
                return (ContactFragment) f;
            }
        }
        throw new AssertionError("no survey page");
    }

    @Test
    public void draftIsSavedAndOpenedAgain() throws Exception {
        ContactFragment survey = open();
        assertEquals(EDIT, web(survey.formPlayer).getLastLoadDataWithBaseURL().data);

        survey.rootView.findViewById(R.id.save_as_draft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The draft button only asks the page for its data; the page's setFormData reply is what
        // stores the draft for kast 7001, channel 700 and form 77.
        assertEquals("window.LKForm && LKForm.saveDraft()", web(survey.formPlayer).getLastEvaluatedJavascript());
        page(survey.formPlayer, "setFormData", "<fields><q1>Soup</q1></fields>");
        assertTrue(data.hasSavedForm(7001, 700, 77));

        // Reopening builds a new fragment, which reads the saved fields back as its template.
        assertEquals("<fields><q1>Soup</q1></fields>", open().fieldXmlTemplate);
    }

    @Test
    public void surveyIsSentAndItsStateSaved() throws Exception {
        ContactFragment survey = open();
        survey.rootView.findViewById(R.id.saveForm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A first send passes false,false, whereas an edited sent form in KastPageBridgeTest
        // passes true,true.
        assertEquals("window.LKForm && LKForm.submit(false,false)", web(survey.formPlayer).getLastEvaluatedJavascript());

        // The page hands back the filled fields first, and then the confirmation dialog's Yes
        // sends them.
        page(survey.formPlayer, "setFormData", "<fields><q1>Rice & beans</q1></fields>");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send finishes off the main thread, so the test polls up to 500 times, 10 ms apart
        // (about 5 s), idling the looper each time until the stored state reads submitted.
        for (int i = 0; i < 500 && !data.getSurveyState(7001, 700).submitted; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ApiServerStandIn.Received sent = server.received.get(0);
        assertEquals("SurveySendSurvey", sent.fields.get("_mob_command"));
        JSONObject param = new JSONObject(sent.fields.get("MobParam"));
        assertEquals(31, param.getLong("surveyid"));
        // The fields are URL-encoded in UTF-8 inside the JSON param, so the ampersand and spaces
        // in Rice & beans arrive escaped.
        assertEquals(URLEncoder.encode("<fields><q1>Rice & beans</q1></fields>", "UTF-8"), param.getString("fieldxmltemplate"));
        assertTrue(data.getSurveyState(7001, 700).submitted);
        // Once the survey is sent, the page switches to the view body.
        assertEquals(VIEW, web(survey.formPlayer).getLastLoadDataWithBaseURL().data);
    }

    /** A survey whose form is not all stored yet is fetched first, then shown. */
    @Test
    public void missingFormPartIsFetchedThenShown() throws Exception {
        // Writes the edit body into a temp folder for a new server to serve. The stored
        // HtmlDataBody becomes that file's address and BodyDownloadStatus becomes 0, so open has
        // to fetch it.
        java.io.File dir = java.nio.file.Files.createTempDirectory("form").toFile();
        java.nio.file.Files.write(new java.io.File(dir, "edit.html").toPath(), EDIT.getBytes("UTF-8"));
        server.stop();
        server = new ApiServerStandIn(0, dir);
        data.getDatabase().execSQL("UPDATE LK_Form SET HtmlDataBody=?, BodyDownloadStatus=0", new Object[]{server.url("/edit.html")});
        ContactFragment survey = open();
        // Polls in the same way as the send test until the web view has loaded any data, then
        // checks that this is the fetched edit body.
        for (int i = 0; i < 500 && web(survey.formPlayer).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(EDIT, web(survey.formPlayer).getLastLoadDataWithBaseURL().data);
    }

    /** A document picked for a survey field goes through the document editor, whose upload address fills the field. */
    @Test
    public void documentForAFieldGoesThroughTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ContactFragment survey = open();
        // pickMedia with 4 and report asks for a document, and the browser's result comes back as
        // a file URI.
        page(survey.formPlayer, "pickMedia", 4, "report");
        org.robolectric.shadows.ShadowActivity host = shadowOf(shown.get());
        Intent browse = host.getNextStartedActivityForResult().intent;
        host.receiveResult(browse, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/report.pdf")));
        Intent edit = host.getNextStartedActivityForResult().intent;
        assertEquals(com.telbeto.edusports.activities.PDFEditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the file path without its scheme, together with the channel's server
        // id 700.
        assertEquals("/sdcard/report.pdf", edit.getStringExtra("selectedmedia"));
        assertEquals(700, edit.getLongExtra("channelId", 0));

        // The editor's url result goes back to the page through LKForm.setEditorValue, with the
        // url JSON-quoted and the same 4 and report arguments.
        host.receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().putExtra("url", "https://files.example/report.pdf"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.LKForm && LKForm.setEditorValue(" + JSONObject.quote("https://files.example/report.pdf") + ",4,\"report\")",
                web(survey.formPlayer).getLastEvaluatedJavascript());
    }

    /** The kast page's form bridge (EventBridge): the page keeps a field value and opens a linked kast. */
    @Test
    public void kastPageBridgeKeepsAValueAndOpensALinkedKast() throws Exception {
        // A second kast, 7002, in the same channel with KastCategeory 1, opens as a generic page
        // bound to the same form 77.
        long page = data.getDatabase().insert("LK_Kast", null, row("KastServerID", 7002, "ChannelID",
                (int) data.getChannelIdByServerId(700), "KastsChannelServerID", 700, "Title", "Menu", "Description", "<fields/>",
                "KastCategeory", 1, "ServerFromId", 77));
        shown = Robolectric.buildActivity(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
                .putExtra("kastID", page).putExtra("requestFrom", "Inbox")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GenericChannelFragment kastPage = null;
        for (Fragment f : shown.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof GenericChannelFragment) kastPage = (GenericChannelFragment) f;
        }
        loaded(kastPage.formPlayer);

        // openPath with q1 and Soup keeps that value in the SurveyFragment preferences.
        page(kastPage.formPlayer, "openPath", "q1", "Soup");
        assertEquals("Soup", shown.get().getSharedPreferences("SurveyFragment", 0).getString("q1", ""));

        // Asking for the kast already shown starts nothing; asking for 7001 starts KastActivity
        // with that kast's local id.
        page(kastPage.formPlayer, "openKast", 7002L);
        assertNull(shadowOf(shown.get()).getNextStartedActivity());
        page(kastPage.formPlayer, "openKast", 7001L);
        Intent opened = shadowOf(shown.get()).getNextStartedActivity();
        assertEquals(KastActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(kastId, opened.getLongExtra("kastID", 0));
    }

    /** A gallery row naming one picture under shared storage. */
    public static class GalleryRowProvider extends FormsTest.NoRowProvider {
        /**
         * Set by the test before the provider is queried; each query answers with one row whose
         * only value is this path, which fits a request for a single column.
         */
        static String path;
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor row = new android.database.MatrixCursor(columns);
            row.addRow(new Object[]{path});
            return row;
        }
    }

    /** The pencil on a picked image hands the editor the picture through the file provider, and only when there is one. */
    @Test
    public void pickedImageOpensInTheEditorThroughTheFileProvider() throws Exception {
        ContactFragment survey = open();
        // media.test answers picks with no row, while media.gallery answers with the picture's
        // path.
        Robolectric.buildContentProvider(FormsTest.NoRowProvider.class).create("media.test");
        Robolectric.buildContentProvider(GalleryRowProvider.class).create("media.gallery");
        // An empty file is created so that the path the gallery row names exists on shared
        // storage.
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/lunch.jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        GalleryRowProvider.path = picture.getPath();
        org.robolectric.shadows.ShadowActivity host = shadowOf(shown.get());
        String[] picks = {"content://media.test/images/7", "content://media.gallery/images/8", "content://media.gallery/images/8"};
        for (int i = 0; i < picks.length; i++) {
            // a pick without a provider row, then a picture with no editor installed, then one with an editor
            if (i == 2) {
                android.content.ComponentName editor = new android.content.ComponentName("crop.app", "crop.app.Crop");
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(editor);
                android.content.IntentFilter crops = new android.content.IntentFilter("com.android.camera.action.CROP", "image/*");
                crops.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(editor, crops);
            }
            survey.rootView.findViewById(R.id.newk_showimagebtn).performClick();
            host.receiveResult(host.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.parse(picks[i])));
            shadowOf(Looper.getMainLooper()).idle();
            // With checkActivities on, a start that no activity resolves throws, so the first two
            // pencil taps must start nothing, as the null check confirms; the check is turned off
            // again right after each tap.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            survey.rootView.findViewById(R.id.ip_edit).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            if (i < 2) assertNull(host.getNextStartedActivityForResult());
        }
        // The crop intent carries a content URI rather than a file path and grants read permission
        // on it.
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("content", crop.getData().getScheme());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
