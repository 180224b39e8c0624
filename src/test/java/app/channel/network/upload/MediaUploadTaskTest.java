/*
 * Runs MediaUploadTask against a local ApiServerStandIn and checks both what reaches the server
 * and what reaches the ApiCallback. Before each test, setUp points AppSettings.apiUrl at the
 * server's /mob path so the task posts there, and tearDown stops the server afterwards. The await
 * helper takes turns sleeping and idling the main looper, so anything the task posts to that
 * looper runs, until a callback sets the tag. One test checks that the form fields and a named
 * file's bytes arrive intact. The other checks that an HTTP 500 reaches onFailure with its status.
 */
package app.channel.network.upload;

import android.app.Application;
import android.os.Looper;

import app.channel.network.api.ApiCallback;

import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUploadTaskTest {
    private ApiServerStandIn server;

    /** Records what the task hands back. */
    static class Recorder implements ApiCallback {
        JSONObject reply;
        /**
         * A value of -1 means onFailure never ran; a failure overwrites it with the HTTP status.
         */
        int status = -1;
        String tag;
        boolean started, progressed;
        public void onStart() { started = true; }
        /**
         * This stays true only if the latest progress report had done no larger than total; any
         * report past the total resets it to false.
         */
        public void onProgress(String tag, long done, long total) { progressed = done <= total; }
        /**
         * Both outcome callbacks set tag, and tag is the signal await polls for.
         */
        public void onSuccess(String tag, JSONObject reply, String body) { this.tag = tag; this.reply = reply; }
        public void onFailure(String tag, int status, String error, String body) { this.tag = tag; this.status = status; }
        public void onCancelled() { }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStandIn(0, null);
        AppSettings.apiUrl = server.url("/mob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 500 times at 10 ms each, about five seconds in total. It then returns even if
     * no callback arrived, and the asserts that follow fail instead.
     */
    private void await(Recorder r) throws InterruptedException {
        for (int i = 0; i < 500 && r.tag == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void formSubmissionReachesServerWithEnvelopeAndFile() throws Exception {
        File file = File.createTempFile("form", ".jpg");
        byte[] data = new byte[20000];
        // The byte cast wraps every 256 values, so the 20000 bytes form a repeating 256-byte ramp
        // whose order assertArrayEquals can check.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Files.write(file.toPath(), data);
        // Replies are keyed by command name; this JSON is what onSuccess must hand back as reply.
        server.replies.put("ContentSendContentMessage", "{\"success\":true,\"status_value\":1,\"status_text\":\"Sent\"}");
        String json = "{\"_mob_command\":\"ContentSendContentMessage\",\"MobParam\":{\"formid\":7,\"msgtitle\":\"Visit\"}}";
        Recorder r = new Recorder();

        // The task gets the raw JSON envelope and the file, and its _mob_command value comes back
        // as the callback tag.
        new MediaUploadTask(RuntimeEnvironment.getApplication(), false, json, file, r).start();
        await(r);

        assertTrue(r.started && r.progressed);
        assertEquals("ContentSendContentMessage", r.tag);
        assertEquals(1, r.reply.getInt("status_value"));
        assertEquals("Sent", r.reply.getString("status_text"));
        // received holds one entry per request. The envelope arrives split into _mob_command and
        // MobParam form fields, with MobParam as a JSON string.
        ApiServerStandIn.Received got = server.received.get(0);
        assertEquals("ContentSendContentMessage", got.fields.get("_mob_command"));
        assertEquals(7, new JSONObject(got.fields.get("MobParam")).getInt("formid"));
        assertEquals(file.getName(), got.fileName);
        assertArrayEquals(data, got.file);
    }

    @Test
    public void serverErrorReachesFailure() throws Exception {
        // statuses makes the server answer this command with HTTP 500 instead of a reply body.
        server.statuses.put("SurveySendSurvey", 500);
        Recorder r = new Recorder();

        // No file is passed here, and the task runs through execute instead of start; the outcome
        // still arrives through the same Recorder.
        new MediaUploadTask(RuntimeEnvironment.getApplication(), false,
                "{\"_mob_command\":\"SurveySendSurvey\",\"MobParam\":{\"surveyid\":3}}", null, r).execute();
        await(r);

        assertEquals("SurveySendSurvey", r.tag);
        assertEquals(500, r.status);
        // onFailure never sets reply, so reply stays null only when onSuccess was not called as
        // well.
        assertNull(r.reply);
    }
}
