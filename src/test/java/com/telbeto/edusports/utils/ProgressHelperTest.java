/*
 * Tests two directory loaders against an ApiServerStandIn that records each POST and answers with
 * JSON chosen per command. PageLoader.load is checked for the page, page size and query it sends
 * in the MobParam field, and for the channel it parses from the reply. ProgressHelper.load is
 * checked for packing seven popular channels into rows of three and for sending the list type.
 * Both tests wait through await, which drains the Robolectric main looper until a result arrives.
 */
package com.telbeto.edusports.utils;

import android.os.Looper;

import app.channel.model.ChannelInfo2;
import app.listener.ProgressCallback;
import app.model.SearchResult;

import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Directory pages are asked for by number and come back as channels, or as grid rows of three. */
@RunWith(RobolectricTestRunner.class)
public class ProgressHelperTest {
    /**
     * Created without a folder, so replies come only from the replies map or the server's default
     * JSON.
     */
    private ApiServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStandIn(0, null);
        // AppSettings.apiUrl is static, so each test points the app at its own server's "/mob"
        // address before loading.
        AppSettings.apiUrl = server.url("/mob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits at most 500 rounds of 10 ms for the first result, idling the main looper so callbacks
     * posted to it run; it never fails by itself, so a missing result shows up as an
     * IndexOutOfBoundsException at get(0).
     */
    private static void await(List<?> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchPageAsksForItsPageAndReturnsChannels() throws Exception {
        // The server picks this reply when the request's "_mob_command" field equals the key.
        server.replies.put("ChannelSearchChannels",
                "{\"channels\":[{\"channelid\":5,\"channelname\":\"Chess\",\"channelhandle\":\"chess@club\",\"issub\":1}]}");
        final List<ArrayList<ChannelInfo2>> pages = new ArrayList<>();
        // Asks for page 2 with the query "che"; pages::add is the callback that ends the wait once
        // it is called.
        new PageLoader().load(2, null, "che", 1, pages::add, null);
        await(pages);

        ChannelInfo2 chess = pages.get(0).get(0);
        assertEquals(5, chess.id);
        assertEquals("Chess", chess.name);
        assertEquals(1, chess.subscribed);
        // The first recorded request carries the loader's parameters as JSON text in its MobParam
        // form field.
        JSONObject asked = new JSONObject(server.received.get(0).fields.get("MobParam"));
        assertEquals(2, asked.getInt("page"));
        // The test never passes 50, so the loader sets this page size itself.
        assertEquals(50, asked.getInt("pagesize"));
        assertEquals("che", asked.getString("query"));
    }

    @Test
    public void sectionPageComesAsRowsOfThree() throws Exception {
        StringBuilder popular = new StringBuilder();
        // Builds seven entries, {"channelid":1} through {"channelid":7}, separated by commas.
        for (int id = 1; id <= 7; id++) popular.append(id > 1 ? "," : "").append("{\"channelid\":").append(id).append('}');
        server.replies.put("ChannelGetSpecialChannels", "{\"popular\":[" + popular + "]}");
        final List<ArrayList<SearchResult>> got = new ArrayList<>();
        new ProgressHelper().load(1, 4, null, new ProgressCallback() {
            @Override
            public void setResults(ArrayList<SearchResult> p, ArrayList<SearchResult> nearby, ArrayList<SearchResult> invited,
                                   ArrayList<SearchResult> recent, ArrayList<SearchResult> featured) {
                // The reply holds only "popular", so every other list is expected to arrive empty.
                assertTrue(nearby.isEmpty() && invited.isEmpty() && recent.isEmpty() && featured.isEmpty());
                got.add(p);
            }
        }, 0);
        await(got);

        ArrayList<SearchResult> rows = got.get(0);
        // Seven channels in rows of three give rows 1–3, 4–6 and 7, so the second row starts with
        // id 4, and the last row holds 7 with no second entry.
        assertEquals(3, rows.size());
        assertEquals(4, rows.get(1).first.id);
        assertEquals(7, rows.get(2).first.id);
        assertNull(rows.get(2).second);
        // The 4 passed as the second argument to load is sent as the list type.
        assertEquals(4, new JSONObject(server.received.get(0).fields.get("MobParam")).getInt("listtype"));
    }
}
