package com.telbeto.edusports.activities;

import android.content.Intent;

import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web store lists the kasts the server sends for it, and a tap opens them in the store's pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class WebStoreTest {
	ApiServerStandIn server;

	@Before
	public void server() throws Exception {
		server = new ApiServerStandIn(0, null);
		AppSettings.apiUrl = server.url("/mob");
	}

	@After
	public void stop() {
		server.stop();
		KastFixtures.closeAll();
	}

	@Test
	public void storeListsItsKasts() throws Exception {
		KastFixtures.registered();
		KastFixtures.push("<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>601</channelid><channelhandle>shop</channelhandle>"
				+ "<channelname>Shop</channelname><channeltype>8</channeltype></lkkast>");
		server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":2,\"data\":["
				+ "{\"kastid\":71,\"title\":\"Boots\",\"description\":\"Size 9\",\"channelid\":601,\"isshareable\":1},"
				+ "{\"kastid\":72,\"title\":\"Ball\",\"description\":\"Match ball\",\"channelid\":601,\"isshareable\":1}]}");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WebStoreActivity.class).putExtra("title", "Shop")
				.putExtra("channelid", 601L).putExtra("channelHandle", "shop");
		WebStoreActivity store = KastFixtures.open(WebStoreActivity.class, open);
		KastCommentsTest.waitFor(() -> store.listView.getAdapter() != null && store.listView.getAdapter().getCount() == 2);
		assertEquals("WebstoreGetWebstoreHistory", server.received.get(0).fields.get("_mob_command"));
		// the store has no further page
		server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":2,\"data\":[]}");

		store.listView.performItemClick(null, 1, store.listView.getAdapter().getItemId(1));
		Intent kast = shadowOf(store).getNextStartedActivity();
		assertEquals(WS_KastActivity.class.getName(), kast.getComponent().getClassName());
		WS_KastActivity pager = KastFixtures.open(WS_KastActivity.class, kast);
		assertEquals(2, pager.viewPager.getAdapter().getCount());
		assertEquals(1, pager.viewPager.getCurrentItem());
		assertTrue(pager.title.equals("Ball"));
	}
}
