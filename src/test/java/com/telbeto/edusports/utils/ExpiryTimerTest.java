/*
 * Tests ExpiryTimer's download path against a local ApiServerStandIn that serves two files from a
 * temporary folder. The first test seeds an LK_Form row that already holds its view body. It then
 * starts an ExpiryTimer whose bundle points the form body and fields at the server, and polls
 * until the listener fires while draining the Robolectric main looper. Finally it checks the
 * broadcast, the stored columns and their status flags. The other tests check that the script file
 * lands under the app's files folder with its version recorded, and that fetchParts gives null
 * when a part's address answers 404.
 */
package com.telbeto.edusports.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A form's missing parts are fetched from their addresses into its row, then announced. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTimerTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown, so no test sees another's
     * server or files.
     */
    private ApiServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // A new temporary folder per test; its files are what the server answers for GET paths
        // such as "/body.html" and "/fields.xml".
        File dir = Files.createTempDirectory("forms").toFile();
        Files.write(new File(dir, "body.html").toPath(), "<form>edit</form>".getBytes("UTF-8"));
        Files.write(new File(dir, "fields.xml").toPath(), "<fields/>".getBytes("UTF-8"));
        // Port 0 lets the system pick a free port, which url() then reads back from the running
        // server.
        server = new ApiServerStandIn(0, dir);
    }

    @After
    public void tearDown() {
        // Releases the port and server threads so the next test's server starts independently.
        server.stop();
    }

    /**
     * Builds the bundle for form 77: the form body comes from the given server path, the fields
     * always come from "/fields.xml", and the view body is given inline with vhdstatus 1, matching
     * the row seeded in the first test.
     */
    private Bundle form(String body) {
        Bundle b = new Bundle();
        b.putLong("formid", 77);
        b.putString("formhtml", server.url(body));
        b.putString("viewhtml", "<p>kept</p>");
        b.putString("formfieldsxml", server.url("/fields.xml"));
        b.putInt("vhdstatus", 1);
        return b;
    }

    @Test
    public void missingPartsAreStoredFlaggedAndAnnounced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("FormID", 77);
        row.put("ViewHtmlDataBody", "<p>kept</p>");
        row.put("ViewBodyDownloadStatus", 1);
        // The seeded row has only the view part and its flag, so the test can tell the fetched
        // parts apart from the one that must stay as it was.
        new ChannelDatabase(app).getDatabase().insert("LK_Form", null, row);
        // One-element arrays let the anonymous receiver and listener write results; 0 means
        // nothing has arrived yet, which also ends the wait loop's condition.
        final long[] announced = {0}, told = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = intent.getLongExtra("formid", 0);
            }
        }, new IntentFilter("LKAPP.FORM.DOWNLOAD"));

        new ExpiryTimer(form("/body.html"), new ExpiryTimer.ExpiryListener() {
            @Override
            public void onExpired(long id) {
                told[0] = id;
            }
        }, app);
        // Polls at most 500 times at 10 ms, about five seconds; idling the main looper each round
        // runs whatever was posted to it, such as LocalBroadcastManager's delivery to the
        // receiver.
        for (int i = 0; i < 500 && told[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(77, told[0]);
        assertEquals(77, announced[0]);
        Cursor c = new ChannelDatabase(app).getForm(77);
        c.moveToFirst();
        // The body fetched from "/body.html" is stored, while the view body given inline keeps the
        // seeded value.
        assertEquals("<form>edit</form>", c.getString(c.getColumnIndex("HtmlDataBody")));
        assertEquals("<p>kept</p>", c.getString(c.getColumnIndex("ViewHtmlDataBody")));
        assertEquals("<fields/>", c.getString(c.getColumnIndex("XmlDataField")));
        // Both fetched parts end with their download flag set to 1.
        assertEquals(1, c.getInt(c.getColumnIndex("BodyDownloadStatus")));
        assertEquals(1, c.getInt(c.getColumnIndex("FieldDownloadStatus")));
        c.close();
    }

    @Test
    public void formScriptBundleIsKeptWhereFormPagesLoadFrom() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test expects the file under LK/js in the app's files folder, keeping the last
        // segment of the URL as its name.
        File script = new File(app.getFilesDir(), "LK/js/fields.xml");
        new ExpiryTimer(app, server.url("/fields.xml"), "7");
        // This wait does not idle the looper; it only watches the jsDownloaded flag in the shared
        // app state, for at most about five seconds.
        for (int i = 0; i < 500 && !LKApp.AppState.manager.jsDownloaded; i++) Thread.sleep(10);

        assertEquals("<fields/>", new String(Files.readAllBytes(script.toPath()), "UTF-8"));
        assertEquals("7", LKApp.AppState.manager.jsVersion);
    }

    @Test
    public void aPartThatCannotBeFetchedLeavesTheRowAlone() {
        // "/missing.html" is not in the temporary folder, so the server answers 404 and the
        // expected result is null.
        assertNull(ExpiryTimer.fetchParts(RuntimeEnvironment.getApplication(), form("/missing.html")));
    }
}
