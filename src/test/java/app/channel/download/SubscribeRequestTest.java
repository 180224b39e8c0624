/*
 * Checks that SubscribeRequest.prepare names the download after the last segment of the URL path,
 * with the query left out.
 */
package app.channel.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SubscribeRequestTest {

    @Test
    public void fileIsNamedAfterTheUrlPath() {
        SubscribeRequest r = new SubscribeRequest();
        r.url = "https://media.example/k/77/video.mp4?sig=abc";
        r.itemId = 77;
        r.prepare();
        assertEquals("video.mp4", r.fileName);
        // This path ends in a slash and so has no last segment, which makes prepare fall back to
        // the itemId, giving "77".
        r.url = "https://media.example/k/";
        r.prepare();
        assertEquals("77", r.fileName);
    }
}
