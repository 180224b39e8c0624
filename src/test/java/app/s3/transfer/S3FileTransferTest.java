/*
 * Checks that S3FileTransfer.presignUrl moves an object URL in the configured bucket onto the
 * endpoint stored in preferences, in path-style form with signed query parameters. A URL on any
 * other host must come back unchanged. The static AppSettings fields and the preference are set
 * before the transfer object is built.
 */
package app.s3.transfer;

import com.telbeto.edusports.core.ResourceLoader;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class S3FileTransferTest {

    @Test
    public void presignedUrlIsForTheConfiguredBucket() {
        AppSettings.presignEnabled = true;
        AppSettings.s3Bucket = "edu-media";
        AppSettings.s3Region = "eu-west-1";
        AppSettings.s3AccessKey = "test-access";
        AppSettings.s3SecretKey = "test-secret";
        // The local endpoint in preferences takes the place of the bucket's public host in the
        // signed result.
        AppCore.prefs.edit().putString("s3_endpoint", "http://127.0.0.1:9480").commit();
        new ResourceLoader().load(RuntimeEnvironment.getApplication().getResources());
        // Virtual-host form: the bucket name "edu-media" is the first label of the host, and the
        // object key "kasts/7/photo.jpg" is the path.
        String url = "https://edu-media.s3.amazonaws.com/kasts/7/photo.jpg";

        String signed = new S3FileTransfer(RuntimeEnvironment.getApplication()).presignUrl(url);

        // Expected rewrite: endpoint, then "/edu-media", then the key, so the bucket moves from
        // the host into the path.
        assertTrue(signed, signed.startsWith("http://127.0.0.1:9480/edu-media/kasts/7/photo.jpg?"));
        // The credential parameter must begin with the configured access key.
        assertTrue(signed, signed.contains("X-Amz-Signature=") && signed.contains("X-Amz-Credential=test-access"));
        // a file outside the bucket keeps its url
        assertEquals("https://other.example/a.jpg", new S3FileTransfer(RuntimeEnvironment.getApplication()).presignUrl("https://other.example/a.jpg"));
    }
}
