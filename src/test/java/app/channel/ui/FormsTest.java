/*
 * Exercises the form screens under Robolectric: FormListFragment, FormThemeFragment inside
 * HomeActivity, IntroFormDialog, the document browser and PDF editor, and SubmittedFormsFragment.
 * setUp seeds channel 900, starts ApiServerStandIn over a temp directory and points
 * AppSettings.apiUrl at it, so every upload and download in a test goes to that server. The page
 * script is simulated from Java: page looks up the bridge registered as LKApp on the FormView and
 * calls its methods reflectively. The test then reads back the JavaScript the app evaluated or the
 * data it loaded into the view. Tests that set AppSettings.formId put it back to 0 in a finally
 * block, so HomeActivity in later tests does not open a form.
 */
package app.channel.ui;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.views.FormView;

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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form channels: show, fill, send, wait for location, keep values, download parts, list what was sent. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * EDIT is stored as a form's HtmlDataBody and VIEW as its ViewHtmlDataBody; the asserts tell
     * the fillable state from the sent state by which of the two was loaded last.
     */
    static final String EDIT = "<form><input name='site' required></form>", VIEW = "<p>Visit sent</p>";

    /** Holds a page fragment, with the search box the submitted list reads from its activity. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            // The theme has to be in place before the views are created and setContentView runs,
            // so AppCompat widgets inflate against it.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            EditText search = new EditText(this);
            // These ids must match the ones SubmittedFormsFragment looks up on its activity, as
            // submittedListFiltersByTitle relies on.
            search.setId(R.id.home_search_txt);
            Button go = new Button(this), clear = new Button(this);
            go.setId(R.id.home_search_btn);
            clear.setId(R.id.clearBtn);
            FrameLayout box = new FrameLayout(this);
            box.setId(R.id.ah_container);
            root.addView(search);
            root.addView(go);
            root.addView(clear);
            // -1 is MATCH_PARENT width, and the fixed 2000 px height gives the fragment's views
            // room to lay out.
            root.addView(box, new LinearLayout.LayoutParams(-1, 2000));
            setContentView(root);
        }
    }

    /** A media provider that has no row for any picked URI. */
    public static class NoRowProvider extends android.content.ContentProvider {
        /**
         * Static so that the test can reach the last cursor handed out and check that the app
         * closed it.
         */
        static android.database.Cursor given;
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            return given = new android.database.MatrixCursor(columns);
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private Application app;
    private SQLiteDatabase db;
    private ApiServerStandIn server;
    /**
     * The temp directory the server serves files from; the download test writes the form parts
     * into it.
     */
    private File dir;
    /** Shown hosts, destroyed after each test so that their receivers leave the app-wide bus. */
    private final java.util.List<ActivityController<Host>> hosts = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new ChannelDatabase(app).getDatabase();
        db.insert("LK_Channel", null, row("ChannelServerID", 900, "ChannelName", "Site visits", "ChannelType", 3, "IsSubscribed", 1));
        dir = Files.createTempDirectory("forms").toFile();
        server = new ApiServerStandIn(0, dir);
        AppSettings.apiUrl = server.url("/mob");
        // This device id is what filledFormIsSentAndTurnsReadOnly expects to find as deviceid in
        // MobParam.
        LKApp.AppState.session.deviceId = "dev-1";
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<Host> host : hosts) host.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds ContentValues from alternating name and value pairs. Integer values keep their type,
     * and anything else, Long included, is stored as its String form; for example, row("A", 1,
     * "B", 2L) gives A=1 and B="2". An odd-length array throws ArrayIndexOutOfBoundsException at
     * its last name.
     */
    static ContentValues row(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) v.put((String) kv[i], (Integer) kv[i + 1]);
            else v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return v;
    }

    /**
     * loaded goes into both the field and body download status columns; the view body is always
     * VIEW with status 1.
     */
    private void addForm(int formId, String name, String body, int loaded) {
        db.insert("LK_Form", null, row("FormID", formId, "ChannelServerID", 900, "FormName", name, "HtmlDataBody", body,
                "ViewHtmlDataBody", VIEW, "XmlDataField", "<fields/>", "FieldDownloadStatus", loaded,
                "BodyDownloadStatus", loaded, "ViewBodyDownloadStatus", 1));
    }

    /**
     * Gives the fragment position 0 and channel server id 900. It then adds the fragment with
     * commitNow, so its views exist when this method returns, and records the host so tearDown can
     * destroy it.
     */
    private <F extends Fragment> F show(F page) {
        Bundle args = new Bundle();
        args.putInt("position", 0);
        args.putLong("channelserverid", 900);
        page.setArguments(args);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        hosts.add(controller);
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.ah_container, page).commitNow();
        return page;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Under Robolectric, the FormView's shadow records loaded data, evaluated JavaScript,
     * registered interfaces and the installed WebViewClient.
     */
    static ShadowWebView web(FormView view) {
        return shadowOf(view);
    }

    /** Calls window.LKApp.<name>(...) as the page's script would. */
    static void page(FormView view, String name, Object... args) throws Exception {
        // Invokes every public method with the given name and argument count, so overloads of the
        // same arity all run, and a name with no match does nothing. setAccessible lets the call
        // through even when the bridge's class is not public, and the idle afterwards runs
        // whatever the bridge posted.
        Object bridge = web(view).getJavascriptInterface("LKApp");
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) continue;
            m.setAccessible(true);
            m.invoke(bridge, args);
        }
        idle();
    }

    /** The page finished loading: the calls that waited for it run. */
    static void loaded(FormView view) {
        web(view).getWebViewClient().onPageFinished(view, "file:///");
    }

    /**
     * First waits up to about five seconds for the server to have seen the given number of
     * requests. It then always idles about 200 ms more, so that replies handed to the main thread
     * are processed. With requests set to 0 the first loop ends at once and only the settling pass
     * runs.
     */
    private void await(int requests) throws InterruptedException {
        for (int i = 0; i < 500 && server.received.size() < requests; i++) {
            Thread.sleep(10);
            idle();
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private void confirmYes() {
        // Takes the newest dialog, the send confirmation, and presses its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void formChannelShowsItsFormFromTheDatabase() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());

        // With a single form, the fragment shows that form and its submit button directly.
        assertEquals(View.VISIBLE, page.formView.getVisibility());
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.submitButton).getVisibility());
        // The base URL is the LK/js folder under the app's files dir, and relative references in
        // the form body resolve against it.
        ShadowWebView.LoadDataWithBaseURL shown = web(page.formView).getLastLoadDataWithBaseURL();
        assertEquals(EDIT, shown.data);
        assertEquals("file://" + app.getFilesDir() + "/LK/js/", shown.baseUrl);
        assertEquals(55, page.formId);

        // With a second form added, the next fragment shows a list instead of a single form.
        addForm(56, "Leave", EDIT, 1);
        FormListFragment list = show(new FormListFragment());
        ListView forms = list.rootView.findViewById(R.id.lv_form_list);
        assertEquals(2, forms.getAdapter().getCount());

        // Picking row 1 and then sending dispatchText from the page filters the list. "LEAV" still
        // matches "Leave", so the match ignores case and one row is left.
        forms.performItemClick(null, 1, 0);
        page(list.formView, "dispatchText", "LEAV");
        assertEquals(1, forms.getAdapter().getCount());
        assertEquals("Leave", ((app.channel.model.ChannelItem) forms.getAdapter().getItem(0)).formName);
    }

    @Test
    public void noFormGivesTheEmptyList() {
        // Channel 900 has no LK_Form rows here, so the empty view shows no_forms_available.
        FormListFragment page = show(new FormListFragment());
        assertEquals(app.getString(R.string.no_forms_available),
                ((android.widget.TextView) page.rootView.findViewById(R.id.emptyView)).getText().toString());
    }

    @Test
    public void filledFormIsSentAndTurnsReadOnly() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());
        // The page is marked finished first; otherwise the submit call would not be evaluated.
        loaded(page.formView);

        // Pressing submit sends nothing by itself: it asks the page script to submit, and the page
        // answers through setFormData.
        page.rootView.findViewById(R.id.submitButton).performClick();
        idle();
        assertEquals("window.LKForm && LKForm.submit(true,false)", web(page.formView).getLastEvaluatedJavascript());

        // The page's answer carries the filled XML, and a confirmation dialog comes before
        // anything is uploaded.
        page(page.formView, "setFormData", "<fields><site>North gate</site></fields>");
        confirmYes();
        await(1);

        // In MobParam, channelid arrives as the string "900" while formid is numeric, and msgbody
        // is the XML exactly as the page gave it.
        ApiServerStandIn.Received sent = server.received.get(0);
        assertEquals("ContentSendContentMessage", sent.fields.get("_mob_command"));
        JSONObject param = new JSONObject(sent.fields.get("MobParam"));
        assertEquals(55, param.getLong("formid"));
        assertEquals("900", param.getString("channelid"));
        assertEquals("Visit", param.getString("msgtitle"));
        assertEquals("<fields><site>North gate</site></fields>", param.getString("msgbody"));
        assertEquals("dev-1", param.getString("deviceid"));
        // After a successful send the form stops being editable and VIEW replaces the fillable
        // body.
        assertFalse(page.formView.editable);
        assertEquals(VIEW, web(page.formView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void requiredLocationWaitsForAFix() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());
        loaded(page.formView);

        // When the page goes idle with no location fix yet, the app sets the app-wide
        // locationPending flag and holds back the submit call, so no JavaScript has been
        // evaluated.
        page(page.formView, "onViewIdle");
        assertTrue(LKApp.AppState.locationPending);
        assertEquals(null, web(page.formView).getLastEvaluatedJavascript());

        // A LOCATION_UPDATE local broadcast with string extras supplies the fix, which clears the
        // flag and runs the held submit.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LOCATION_UPDATE")
                .putExtra("latitude", "12.5").putExtra("longitude", "77.25"));
        idle();
        assertFalse(LKApp.AppState.locationPending);
        assertEquals("window.LKForm && LKForm.submit(true,false)", web(page.formView).getLastEvaluatedJavascript());

        page(page.formView, "setFormData", "<fields/>");
        confirmYes();
        await(1);
        JSONObject param = new JSONObject(server.received.get(0).fields.get("MobParam"));
        // The fix travels as formlat and formlong, in the string form it arrived in.
        assertEquals("12.5", param.getString("formlat"));
        assertEquals("77.25", param.getString("formlong"));
    }

    @Test
    public void fieldValuesAreKeptAndHandedBack() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());
        loaded(page.formView);

        // markAttendance stores the value under the field name in the FormListFrag shared
        // preferences.
        page(page.formView, "markAttendance", "site", "North gate");
        assertEquals("North gate", app.getSharedPreferences("FormListFrag", 0).getString("site", ""));
        // saveForm hands back the four strings with the stored value inserted after the matching
        // name, so a, b, site, d becomes a, b, site, North gate, d.
        page(page.formView, "saveForm", "a", "b", "site", "d");
        assertEquals("window.LKForm && LKForm.restoreValue(\"a\",\"b\",\"site\",\"North gate\",\"d\")",
                web(page.formView).getLastEvaluatedJavascript());
        // requestCode for a field removes that field's stored value.
        page(page.formView, "requestCode", "site");
        assertFalse(app.getSharedPreferences("FormListFrag", 0).contains("site"));
    }

    @Test
    public void formWithMissingPartsDownloadsThemAndShows() throws Exception {
        // This form row holds server URLs instead of bodies and has no download status columns, so
        // the fragment must fetch both parts from the files the server serves out of dir.
        Files.write(new File(dir, "visit.html").toPath(), EDIT.getBytes("UTF-8"));
        Files.write(new File(dir, "fields.xml").toPath(), "<fields/>".getBytes("UTF-8"));
        db.insert("LK_Form", null, row("FormID", 55, "ChannelServerID", 900, "FormName", "Visit",
                "HtmlDataBody", server.url("/visit.html"), "XmlDataField", server.url("/fields.xml"),
                "ViewHtmlDataBody", VIEW, "ViewBodyDownloadStatus", 1));
        FormListFragment page = show(new FormListFragment());

        // Polls for up to about five seconds until the downloaded body has been loaded into the
        // view.
        for (int i = 0; i < 500 && !EDIT.equals(web(page.formView).getLastLoadDataWithBaseURL().data); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(EDIT, web(page.formView).getLastLoadDataWithBaseURL().data);
        // After the download, bhdStatus and fxdStatus on the in-memory form are both 1.
        assertEquals(1, page.forms.get(0).bhdStatus);
        assertEquals(1, page.forms.get(0).fxdStatus);
    }

    /** Waits (background work) until the condition holds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks up to 500 times, 10 ms apart, and returns without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void documentPickedInTheBrowserReachesTheFormField() throws Exception {
        // The URL in this upload reply is what must end up in the form field.
        server.replies.put("ContentUploadMedia", "{\"status_value\":1,\"url\":\"https://files.example/form/report.pdf\"}");
        // External storage is reported as mounted, so the document browser can list the file
        // written below it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File doc = new File(android.os.Environment.getExternalStorageDirectory(), "docs/report.pdf");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "%PDF-1.4".getBytes("UTF-8"));
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());
        loaded(page.formView);

        // The 4 and "report" passed here come back after the uploaded URL in setEditorValue.
        page(page.formView, "pickMediaWithLimit", 4, "report", 0);
        org.robolectric.shadows.ShadowActivity host = shadowOf(page.requireActivity());
        // The flow is as follows. The page asks for a pick, and the host starts
        // DocBrowserActivity. The browser's result goes back to the host, which then starts
        // PDFEditorActivity with the chosen path. The editor's result after the upload goes back
        // to the host once more.
        Intent browse = host.getNextStartedActivityForResult().intent;
        final com.telbeto.edusports.activities.DocBrowserActivity browser =
                Robolectric.buildActivity(com.telbeto.edusports.activities.DocBrowserActivity.class, browse).setup().get();
        final ListView files = browser.findViewById(R.id.a_file_list);
        // The browser fills its list asynchronously, so the test waits for a non-empty adapter
        // before clicking.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() > 0);
        files.performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities on its own, so each result is
        // handed to the host by hand.
        host.receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        idle();

        Intent edit = host.getNextStartedActivityForResult().intent;
        assertEquals(doc.getPath(), edit.getStringExtra("selectedmedia"));
        final com.telbeto.edusports.activities.PDFEditorActivity editor =
                Robolectric.buildActivity(com.telbeto.edusports.activities.PDFEditorActivity.class, edit).setup().get();
        // Send uploads the document with ContentUploadMedia, and the editor finishes once the
        // reply arrives.
        editor.findViewById(R.id.video_editor_send).performClick();
        waitFor(editor::isFinishing);
        host.receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // The URL is escaped with JSONObject.quote, which matches the escaping the app applies to
        // it.
        assertEquals("window.LKForm && LKForm.setEditorValue(" + JSONObject.quote("https://files.example/form/report.pdf") + ",4,\"report\")",
                web(page.formView).getLastEvaluatedJavascript());
        // The upload request carries the form id in its MobParam.
        assertEquals(55, new JSONObject(server.received.get(0).fields.get("MobParam")).getLong("formid"));
    }

    @Test
    public void galleryImageWithoutAProviderRowAttachesNothing() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());
        // The provider answers for the media.test authority and returns no rows for the picked
        // URI.
        Robolectric.buildContentProvider(NoRowProvider.class).create("media.test");
        page.rootView.findViewById(R.id.newk_showimagebtn).performClick();
        org.robolectric.shadows.ShadowActivity host = shadowOf(page.requireActivity());
        Intent pick = host.getNextStartedActivityForResult().intent;
        host.receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media.test/images/7")));
        idle();
        // The cursor must be closed even when it has no row, and mediaPath stays empty, so nothing
        // is attached.
        assertTrue(NoRowProvider.given.isClosed());
        assertEquals("", page.mediaPath);
    }

    @Test
    public void themeFormIsTheHomePageAndServesItsPage() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        // A non-zero formId makes HomeActivity open that form as a FormThemeFragment in
        // ah_container; the finally block resets it.
        AppSettings.formId = 55;
        ActivityController<com.telbeto.edusports.activities.HomeActivity> home =
                Robolectric.buildActivity(com.telbeto.edusports.activities.HomeActivity.class).setup();
        try {
            idle();
            FormThemeFragment theme = (FormThemeFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.ah_container);
            assertEquals(EDIT, web(theme.formView).getLastLoadDataWithBaseURL().data);
            loaded(theme.formView);

            page(theme.formView, "markAttendance", "site", "North gate");
            // The theme fragment keeps its values in separate FormThemeFrag preferences, apart
            // from the list fragment's.
            assertEquals("North gate", app.getSharedPreferences("FormThemeFrag", 0).getString("site", ""));
            page(theme.formView, "saveForm", "a", "b", "site", "d");
            assertEquals("window.LKForm && LKForm.restoreValue(\"a\",\"b\",\"site\",\"North gate\",\"d\")",
                    web(theme.formView).getLastEvaluatedJavascript());
            View save = theme.rootView.findViewById(R.id.saveForm);
            // As the asserts pin it, passing false keeps the save button visible and passing true
            // sets it to GONE.
            page(theme.formView, "setSaveButtonVisible", false);
            assertEquals(View.VISIBLE, save.getVisibility());
            save.performClick();
            idle();
            assertEquals("window.LKForm && LKForm.submit(true,false)", web(theme.formView).getLastEvaluatedJavascript());
            page(theme.formView, "setSaveButtonVisible", true);
            assertEquals(View.GONE, save.getVisibility());
            // openPath with p and t is answered by showFormSent with "1" placed before those two
            // arguments.
            page(theme.formView, "openPath", "p", "t");
            assertEquals("window.LKForm && LKForm.showFormSent(\"1\",\"p\",\"t\")", web(theme.formView).getLastEvaluatedJavascript());
            // lookupChannel with a document URL is answered by showMedia, which starts with its
            // third and then its second argument.
            page(theme.formView, "lookupChannel", "https://files.example/doc.pdf", "b", "c", "d");
            assertTrue(web(theme.formView).getLastEvaluatedJavascript().startsWith("window.LKForm && LKForm.showMedia(\"c\",\"b\","));
            // openClusterLink is answered by showFormSent, whose first argument is a
            // percent-encoded JSON object with index 2, followed by k and n.
            page(theme.formView, "openClusterLink", "k", "n", 2);
            assertTrue(web(theme.formView).getLastEvaluatedJavascript().matches("window.LKForm && LKForm.showFormSent\\(\"%7B.*%22index%22%3A2.*\",\"k\",\"n\"\\)"));
            // In the theme fragment, dispatchText shows its text as a toast rather than filtering
            // a list.
            page(theme.formView, "dispatchText", "Saved for later");
            assertEquals("Saved for later", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            AppSettings.formId = 0;
            home.pause().stop().destroy();
        }
    }

    @Test
    public void formLinkOpensComposeForItsChannel() throws Exception {
        // The channel row gets SubscApprovalStatus 1 and a handle, and the compose intent must
        // carry that handle.
        db.execSQL("UPDATE LK_Channel SET SubscApprovalStatus=1, ChannelHandle='visits@club' WHERE ChannelServerID=900");
        addForm(55, "Visit", EDIT, 1);
        FormListFragment page = show(new FormListFragment());
        // openForm is called with the server id as a string and the form name, and it starts the
        // compose screen with the handle in its intentparam bundle.
        page(page.formView, "openForm", "900", "Visit");
        Intent compose = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals("visits@club", compose.getBundleExtra("intentparam").getString("channelHandle"));

        AppSettings.formId = 55;
        ActivityController<com.telbeto.edusports.activities.HomeActivity> home =
                Robolectric.buildActivity(com.telbeto.edusports.activities.HomeActivity.class).setup();
        try {
            idle();
            FormThemeFragment theme = (FormThemeFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.ah_container);
            // The same call from the theme fragment must produce the same compose intent, this
            // time started from HomeActivity.
            page(theme.formView, "openForm", "900", "Visit");
            compose = shadowOf(home.get()).getNextStartedActivity();
            assertEquals("visits@club", compose.getBundleExtra("intentparam").getString("channelHandle"));
        } finally {
            AppSettings.formId = 0;
            home.pause().stop().destroy();
        }
    }

    @Test
    public void documentOver16MiBIsRefused() throws Exception {
        // 16777217 bytes is 16 MiB plus one, the smallest size over the limit; setLength sets that
        // size without writing any contents.
        File doc = new File(dir, "big.pdf");
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(doc, "rw")) {
            f.setLength(16777217L);
        }
        // The editor is started directly with the file path, form id 55 and an upload type.
        com.telbeto.edusports.activities.PDFEditorActivity editor = Robolectric.buildActivity(
                com.telbeto.edusports.activities.PDFEditorActivity.class,
                new Intent().putExtra("selectedmedia", doc.getPath()).putExtra("formId", 55L).putExtra("uploadtype", 3)).setup().get();
        editor.findViewById(R.id.video_editor_send).performClick();
        // await(0) only lets pending work settle, giving any upload time to reach the server
        // before the check that none did.
        await(0);
        // The refusal is a toast naming the 16 MB limit; nothing is sent and the editor stays
        // open.
        assertEquals(app.getString(R.string.toast_maxsize) + " 16 MB", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void themeFormWaitsForAFixThenIsSentToItsChannel() throws Exception {
        addForm(55, "Visit", EDIT, 1);
        AppSettings.formId = 55;
        ActivityController<com.telbeto.edusports.activities.HomeActivity> home =
                Robolectric.buildActivity(com.telbeto.edusports.activities.HomeActivity.class).setup();
        try {
            idle();
            FormThemeFragment theme = (FormThemeFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.ah_container);
            loaded(theme.formView);
            // The home theme form waits for a location fix the same way the list fragment does.
            page(theme.formView, "onViewIdle");
            assertTrue(LKApp.AppState.locationPending);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LOCATION_UPDATE")
                    .putExtra("latitude", "12.5").putExtra("longitude", "77.25"));
            idle();
            assertEquals("window.LKForm && LKForm.submit(true,false)", web(theme.formView).getLastEvaluatedJavascript());

            // Unlike the list fragment, the theme form uploads without a confirmation dialog.
            page(theme.formView, "setFormData", "<fields><site>North gate</site></fields>");
            await(1);
            assertEquals("ContentSendContentMessage", server.received.get(0).fields.get("_mob_command"));
            JSONObject param = new JSONObject(server.received.get(0).fields.get("MobParam"));
            assertEquals("900", param.getString("channelid"));
            assertEquals(55, param.getLong("formid"));
            assertEquals("<fields><site>North gate</site></fields>", param.getString("msgbody"));
            assertEquals("12.5", param.getString("formlat"));
            assertEquals(VIEW, web(theme.formView).getLastLoadDataWithBaseURL().data);
            // On the next page-finished event after VIEW loads, the app calls showMessage with a
            // message and true.
            loaded(theme.formView);
            assertEquals("window.LKForm && LKForm.showMessage(\"Received ContentSendContentMessage\",true)",
                    web(theme.formView).getLastEvaluatedJavascript());
        } finally {
            AppSettings.formId = 0;
            home.pause().stop().destroy();
        }
    }

    @Test
    public void introFormDocumentGoesToTheDocumentEditor() throws Exception {
        addForm(55, "About you", EDIT, 1);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        hosts.add(controller);
        // IntroFormDialog shows form 55 of channel 900 inside a dialog, and its FormView has the
        // id introForm.
        app.intro.form.IntroFormDialog dialog = new app.intro.form.IntroFormDialog();
        dialog.showForForm(controller.get().getSupportFragmentManager(), "intro", EDIT, 55, 900, null);
        idle();
        FormView form = dialog.getDialog().findViewById(R.id.introForm);
        page(form, "pickMediaWithLimit", 4, "cv", 0);
        org.robolectric.shadows.ShadowActivity host = shadowOf(controller.get());
        Intent browse = host.getNextStartedActivityForResult().intent;
        assertEquals(com.telbeto.edusports.activities.DocBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser's result is faked with a file URI; the host then opens PDFEditorActivity
        // with that path and form id 55.
        host.receiveResult(browse, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File("/sdcard/cv.pdf"))));
        idle();
        Intent edit = host.getNextStartedActivityForResult().intent;
        assertEquals(com.telbeto.edusports.activities.PDFEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/sdcard/cv.pdf", edit.getStringExtra("selectedmedia"));
        assertEquals(55, edit.getLongExtra("formId", 0));
    }

    @Test
    public void introFormOpensAnotherFormOfTheChannelToCompose() throws Exception {
        db.execSQL("UPDATE LK_Channel SET ChannelHandle='sites', SubscApprovalStatus=1 WHERE ChannelServerID=900");
        addForm(55, "About you", EDIT, 1);
        addForm(56, "Leave", EDIT, 1);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        hosts.add(controller);
        app.intro.form.IntroFormDialog dialog = new app.intro.form.IntroFormDialog();
        dialog.showForForm(controller.get().getSupportFragmentManager(), "intro", EDIT, 55, 900, null);
        idle();
        // Here openForm takes the channel handle rather than a server id, together with another
        // form's name.
        page(dialog.getDialog().findViewById(R.id.introForm), "openForm", "sites", "Leave");
        Intent compose = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(com.telbeto.edusports.activities.ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("sites", compose.getBundleExtra("intentparam").getString("channelHandle"));
    }

    @Test
    public void submittedListFiltersByTitle() {
        // Kast rows point at the local channel id, which is looked up from server id 900.
        long channel = new ChannelDatabase(app).getLocalChannelId(900);
        // Two of the three titles contain "visit" in different case, so searching for Visit must
        // ignore case and leave two rows.
        for (String title : new String[]{"Visit North gate", "Leave request", "Site VISIT"}) {
            db.insert("LK_Kast", null, row("ChannelID", (int) channel, "KastsChannelServerID", 900, "Title", title));
        }
        SubmittedFormsFragment page = show(new SubmittedFormsFragment());
        assertEquals(3, page.adapter.getCount());

        EditText search = page.requireActivity().findViewById(R.id.home_search_txt);
        search.setText("Visit");
        page.requireActivity().findViewById(R.id.home_search_btn).performClick();
        assertEquals(2, page.adapter.getCount());

        // The clear button brings back the unfiltered list of three.
        page.requireActivity().findViewById(R.id.clearBtn).performClick();
        assertEquals(3, page.adapter.getCount());
    }
}
