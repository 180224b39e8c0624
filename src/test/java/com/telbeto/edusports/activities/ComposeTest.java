/*
 * Robolectric tests for the compose screens, each run against a local API server whose URL is set
 * as the app's API base before every test and which is stopped afterwards. A test opens a screen,
 * fills its fields, clicks a button and then checks three things: the request the server received
 * (its command and the MobParam JSON), the result the screen returns, and the SubmitStatus of the
 * kast row in LK_Kast. Sends run off the main thread, so waitFor repeatedly idles the main looper
 * until a condition holds. Draft handling, validation toasts, the preview, the location fix, form
 * image upload, blog posts and the audio recorder are covered.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Compose and publish a kast or a poll, its preview, a form image upload and the audio recorder. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    /**
     * Created anew for every test in server(); the tests read its received list and fill its
     * replies map.
     */
    ApiServerStandIn server;

    @Before
    public void server() throws Exception {
        server = new ApiServerStandIn(0, null);
        // Every screen under test builds its requests from AppSettings.apiUrl, so this points them
        // all at this test's server.
        AppSettings.apiUrl = server.url("/mob");
    }

    @After
    public void stop() {
        // The server is stopped before KastFixtures.closeAll() runs.
        server.stop();
        KastFixtures.closeAll();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then running pending main-looper tasks, so sends
     * and their callbacks get about five seconds of sleep to finish. The final assert calls the
     * condition once more: if it held at, say, the third try the loop ends early and the assert
     * passes, and after 500 misses it fails with "timed out".
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    static ComposeMessageActivity compose(int kastType) {
        return compose(kastType, 0);
    }

    static long lastRow() {
        // MAX(_id) picks the newest kast row, which is the draft the previous onBackPressed just
        // saved.
        Cursor c = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().rawQuery("SELECT MAX(_id) FROM LK_Kast", null);
        try {
            // Returns 0 when the cursor has no first row.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The channel details go in a Bundle under "intentparam", and the draft to continue goes in
     * "localkastId". The one-argument overload passes 0 there, which the tests use for a fresh
     * kast. kastType 1 is used for a plain kast and 2 for a poll.
     */
    static ComposeMessageActivity compose(int kastType, long draftId) {
        Bundle b = new Bundle();
        b.putString("channelName", "School news");
        b.putLong("serverChannelID", 501);
        b.putLong("channelID", 1);
        b.putInt("channelType", 1);
        b.putInt("kastType", kastType);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComposeMessageActivity.class).putExtra("intentparam", b)
                .putExtra("localkastId", draftId);
        return KastFixtures.open(ComposeMessageActivity.class, i);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static File image() throws Exception {
        // The image is written to a real temporary JPEG file because the send reads it from disk
        // and uploads its bytes.
        File f = File.createTempFile("photo", ".jpg");
        // Writes an all-black 8 by 8 RGB image; the first test checks that the uploaded file is
        // longer than 100 bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static JSONObject param(ApiServerStandIn.Received r) throws Exception {
        // The screens send their arguments as one JSON string in the "MobParam" form field, so
        // this parses it to let tests read single keys.
        return new JSONObject(r.fields.get("MobParam"));
    }

    @Test
    public void kastWithImageIsPublishedAndMarkedSent() throws Exception {
        // a draft kept on leaving, continued and published: then it is deleted
        ComposeMessageActivity d = compose(1);
        type(d, R.id.newk_title, "Sports day");
        type(d, R.id.newk_body, "All classes meet at 9");
        // Leaving with a title and body written saves a draft row, which the next line finds as
        // the newest row.
        d.onBackPressed();
        long draft = lastRow();
        assertEquals(0, status(draft));
        // Reopening with the draft's row id must bring back the text that was typed, as the next
        // assert checks.
        ComposeMessageActivity a = compose(1, draft);
        assertEquals("Sports day", ((EditText) a.findViewById(R.id.newk_title)).getText().toString());
        // Media type 1 attaches the temp JPEG; the request then carries "mediatype" "1" and a
        // file.
        a.setMedia(image().getPath(), 1);
        a.findViewById(R.id.newk_send).performClick();
        // The wait needs three things at once: a request on the server, a row id on the activity,
        // and that row's SubmitStatus equal to 4.
        waitFor(() -> !server.received.isEmpty() && a.kastDbId != 0 && status(a.kastDbId) == 4);
        // status() returns -1 when no row matches, so this checks that the draft row was removed
        // once the kast was published.
        assertEquals(-1, status(draft));

        ApiServerStandIn.Received r = server.received.get(0);
        assertEquals("ContentSendContentMessage", r.fields.get("_mob_command"));
        assertEquals("Sports day", param(r).getString("msgtitle"));
        assertEquals("1", param(r).getString("mediatype"));
        assertEquals("501", param(r).getString("channelid"));
        assertNotNull(r.file);
        assertTrue(r.file.length > 100);
    }

    @Test
    public void kastWithAnUnclearReplyIsKeptAsOneDraft() throws Exception {
        // Replying with only status_value 1 to the send command is the reply that leaves the kast
        // unsent, as the next assert shows.
        server.replies.put("ContentSendContentMessage", "{\"status_value\":1}");
        ComposeMessageActivity a = compose(1);
        type(a, R.id.newk_title, "Sports day");
        type(a, R.id.newk_body, "All classes meet at 9");
        a.findViewById(R.id.newk_send).performClick();
        // Waits for the request and for the upload to end, so the status read below is the final
        // one.
        waitFor(() -> !server.received.isEmpty() && !a.uploading());
        // SubmitStatus 0 is the value the saved drafts in these tests carry.
        assertEquals(0, status(a.kastDbId));
        // leaving with the text still written keeps one draft, not two
        a.onBackPressed();
        // Counting rows by title, not by id, is what catches a second copy saved on back.
        Cursor c = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT SubmitStatus FROM LK_Kast WHERE Title='Sports day'", null);
        try {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst() && c.getInt(0) == 0);
        } finally {
            c.close();
        }
    }

    static int status(long kastId) {
        Cursor c = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT SubmitStatus FROM LK_Kast WHERE _id=?", new String[]{String.valueOf(kastId)});
        try {
            // Returns -1 when no row has that id, which is how the tests detect a deleted row.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        ComposeMessageActivity a = compose(1);
        type(a, R.id.newk_body, "No title here");
        a.findViewById(R.id.newk_send).performClick();
        // After idling, the sleep gives any background send time to reach the server before the
        // test checks that nothing arrived.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertTrue(server.received.isEmpty());
        // Rejection is seen only through the latest toast, which must be the blank-title message.
        assertEquals(a.getString(R.string.toast_blnkmsgtitle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsWhatWasWritten() throws Exception {
        ComposeMessageActivity a = compose(1);
        type(a, R.id.newk_title, "Exam dates");
        type(a, R.id.newk_body, "Maths on Monday");
        a.findViewById(R.id.newk_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Preview must start PreviewKastActivity and make no request; that started intent is then
        // used to build the preview screen, so the extras it carries are what gets tested.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewKastActivity.class.getName(), started.getComponent().getClassName());
        PreviewKastActivity p = Robolectric.buildActivity(PreviewKastActivity.class, started).setup().get();
        assertEquals("Exam dates", ((TextView) p.findViewById(R.id.preview_title)).getText().toString());
        assertEquals("Maths on Monday", ((TextView) p.findViewById(R.id.preview_body)).getText().toString());
        // The channel name shown comes from the "channelName" that compose() put in the bundle.
        assertEquals("School news", ((TextView) p.findViewById(R.id.preview_channel)).getText().toString());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void pollNeedsTwoOptionsAndIsSent() throws Exception {
        ComposeMessageActivity a = compose(2);
        type(a, R.id.newk_title, "Trip destination?");
        type(a, R.id.newk_option1, "Museum");
        // With only option1 filled the send is refused with the poll-options toast, and no wait is
        // needed since nothing is sent.
        a.findViewById(R.id.newk_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.compose_poll_options), ShadowToast.getTextOfLatestToast());

        type(a, R.id.newk_option2, "Zoo");
        a.findViewById(R.id.newk_send).performClick();
        // After option2 is filled the same click sends, and the request reports optionnos 2 with
        // both option texts.
        waitFor(() -> !server.received.isEmpty() && status(a.kastDbId) == 4);
        JSONObject p = param(server.received.get(0));
        assertEquals(2, p.getInt("kasttype"));
        assertEquals(2, p.getInt("optionnos"));
        assertEquals("Museum", p.getString("option1"));
        assertEquals("Zoo", p.getString("option2"));
    }

    @Test
    public void kastWaitingForALocationTakesOneFixAndStopsUpdates() throws Exception {
        // Fine location permission is granted first so the location button can register for GPS
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ComposeMessageActivity a = compose(1);
        type(a, R.id.newk_title, "Field trip");
        type(a, R.id.newk_body, "Meet at the gate");
        a.findViewById(R.id.newk_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending while the fix is still missing leaves the kast waiting: locationPending is set
        // and a GPS request is registered.
        a.findViewById(R.id.newk_send).performClick();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(AppCore.AppState.locationPending);
        assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        // Delivers a fix straight to the listener the app keeps in AppState, as the system would;
        // this fix triggers the send.
        AppCore.AppState.locationProvider.onLocationChanged(fix);
        waitFor(() -> !server.received.isEmpty());
        // The latitude is sent as the string "12.5", taken from the fix given above.
        assertEquals("12.5", param(server.received.get(0)).getString("lat"));
        assertFalse(AppCore.AppState.locationPending);
        // no channel tracks the location: the updates stop once the fix is taken
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void editedImageIsUploadedAndItsUrlReturned() throws Exception {
        // The upload command's reply carries the URL that the editor must hand back to its caller.
        server.replies.put("ContentUploadMedia", "{\"status_value\":1,\"url\":\"https://files.example/form/42.jpg\"}");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
                .putExtra("selectedmedia", image().getPath()).putExtra("formId", 42L).putExtra("channelId", 501L)
                .putExtra("uploadtype", 3).putExtra("deviceId", "dev-1");
        ImageEditorActivity e = Robolectric.buildActivity(ImageEditorActivity.class, i).setup().get();
        e.findViewById(R.id.video_editor_send).performClick();
        // The editor finishes itself after the upload, so finishing is the signal to wait for.
        waitFor(e::isFinishing);
        // The caller gets RESULT_OK with the URL from the reply under the "url" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("https://files.example/form/42.jpg", shadowOf(e).getResultIntent().getStringExtra("url"));
        JSONObject p = param(server.received.get(0));
        assertEquals(42, p.getLong("formid"));
        assertEquals(3, p.getInt("uploadtype"));
        assertEquals("dev-1", p.getString("deviceid"));
    }

    @Test
    public void blogPostIsSentToTheWebStore() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BlogComposeActivity.class)
                .putExtra("channelid", 77L).putExtra("channelname", "Shop");
        // This screen reads the "channelid" and "channelname" extras; the request must carry
        // channelid 77.
        BlogComposeActivity b = Robolectric.buildActivity(BlogComposeActivity.class, i).setup().get();
        type(b, R.id.blog_title, "New kits");
        type(b, R.id.newb_bodytext, "Arriving Friday");
        b.findViewById(R.id.b_send).performClick();
        // A progress of 100 or more marks the blog upload as done.
        waitFor(() -> !server.received.isEmpty() && b.uploadProgress >= 100);
        ApiServerStandIn.Received r = server.received.get(0);
        assertEquals("WebstoreInsertWebstoreBlog", r.fields.get("_mob_command"));
        assertEquals("New kits", param(r).getString("title"));
        assertEquals(77, param(r).getLong("channelid"));
    }

    @Test
    public void recorderReturnsItsAudioFile() {
        // Record-audio permission is granted so the first toggle can start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordActivity r = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        // The first click starts recording, the second stops it, and save finishes the screen with
        // the file path under "result".
        r.findViewById(R.id.audio_record_toggle).performClick();
        assertTrue(r.recording);
        r.findViewById(R.id.audio_record_toggle).performClick();
        r.findViewById(R.id.audio_record_save).performClick();
        assertTrue(r.isFinishing());
        String path = shadowOf(r).getResultIntent().getStringExtra("result");
        // The file must lie under LK/audio in the app's files directory and end in .m4a.
        assertTrue(path.startsWith(new File(r.getFilesDir(), "LK/audio").getPath()) && path.endsWith(".m4a"));
    }
}
