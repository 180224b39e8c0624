/*
 * Checks how server JSON pages become KastMessage and KastComment lists. It also checks that a
 * ChannelRecord survives Java serialization inside a MediaData list, and that a ChannelInfo built
 * from a thread row reports that row's channel id. The JSON cases also fix what happens with a
 * null page and with missing keys.
 */
package app.channel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.app.models.KastComment;

import org.json.JSONArray;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ModelRulesTest {

    @Test
    public void serverPageBecomesKasts() throws Exception {
        JSONArray page = new JSONArray("[{\"kastid\":41,\"channelid\":7,\"title\":\"Menu\",\"description\":\"d\"},"
                + "{\"kastid\":42,\"title\":\"Hours\"}]");
        ArrayList<KastMessage> kasts = KastMessage.parseList(page);
        assertEquals(2, kasts.size());
        assertEquals(41, kasts.get(0).kastId);
        assertEquals(7, kasts.get(0).channelId);
        assertEquals("Hours", kasts.get(1).title);
        // The second object has no description key, so parseList gives an empty string for it
        // rather than null.
        assertEquals("", kasts.get(1).description);
        // A null page gives an empty list instead of throwing.
        assertTrue(KastMessage.parseList(null).isEmpty());
    }

    @Test
    public void serverPageBecomesComments() throws Exception {
        JSONArray page = new JSONArray("[{\"kastid\":5,\"commentcontent\":\"hi\",\"commentedby\":\"u1\",\"commentedbytype\":1}]");
        // In the comment JSON, commentcontent becomes content and commentedby becomes authorId.
        KastComment c = KastComment.parseList(page).get(0);
        assertEquals(5, c.kastId);
        assertEquals("hi", c.content);
        assertEquals("u1", c.authorId);
        assertTrue(KastComment.parseList(null).isEmpty());
    }

    /** Records travel to the full-screen viewer as a serialized "mediaData" list. */
    @Test
    public void recordKeepsItsMediaFieldsThroughAnIntentExtra() throws Exception {
        ChannelRecord r = new ChannelRecord();
        r.filePath = "/files/LK/3/a.mp4";
        r.mediaType = 2;
        r.type = 1;
        r.shareable = true;
        r.recordType = ChannelRecord.MediaType.KAST_MEDIA;
        // Because ChannelRecord can be added to an ArrayList<MediaData>, it is a MediaData
        // subtype. Writing the whole list and reading it back checks that each field asserted
        // below is restored, including the nested MediaType enum.
        ArrayList<MediaData> list = new ArrayList<>();
        list.add(r);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(list);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The cast shows that the concrete ChannelRecord class comes back, not only its MediaData
        // view.
        ChannelRecord copy = (ChannelRecord) ((ArrayList<?>) back).get(0);
        assertEquals("/files/LK/3/a.mp4", copy.filePath);
        assertEquals(2, copy.mediaType);
        assertEquals(1, copy.type);
        assertTrue(copy.shareable);
        assertEquals(ChannelRecord.MediaType.KAST_MEDIA, copy.recordType);
    }

    @Test
    public void threadRowOpensItsThreadsChannel() {
        // The constructor takes twenty arguments, and only the sixteenth, 33L, is checked:
        // ChannelInfo(t) must report it as the channel id.
        ChannelThreadItem t = new ChannelThreadItem(9, 0, 5, 0, "", "", "", 0, 0L, 0, 0, "", null, "Ann", "+91XXX",
                33L, "did-1", 0, 0, 0);
        assertEquals(33L, new ChannelInfo(t).getChannelId());
    }
}
