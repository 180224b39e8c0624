/*
 * Robolectric tests for the web store: the list of kasts fetched with WebstoreGetWebstoreHistory,
 * paging and searching, a store shown as a web page, and WS_KastActivity's pager with sharing,
 * like and rating, media, focus and photo comments. Each list test registers through KastFixtures
 * and pushes a channel approval with its own channel id, so tests do not share channel rows. The
 * sent helper waits for and returns the n-th request of a command, and the After method stops the
 * server and closes every fixture.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.channel.ui.ViewActionHandler;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web store lists the kasts the server sends for it, and a tap opens them in the store's pager. */
@RunWith(RobolectricTestRunner.class)
public class WebStoreTest {
	ApiServerStandIn server;

	@Before
	public void server() throws Exception {
		server = new ApiServerStandIn(0, null);
		// apiUrl is static, so each test's server takes the requests from the screens it opens.
		AppSettings.apiUrl = server.url("/mob");
	}

	@After
	public void stop() {
		server.stop();
		// Closes what KastFixtures opened in the test, so the next test starts clean.
		KastFixtures.closeAll();
	}

	@Test
	public void storeListsItsKasts() throws Exception {
		KastFixtures.registered();
		KastFixtures.push("<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>601</channelid><channelhandle>shop</channelhandle>"
				+ "<channelname>Shop</channelname><channeltype>8</channeltype></lkkast>");
		// Two kasts with totalRecords 2, so the list holds all records after the first page.
		server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":2,\"data\":["
				+ "{\"kastid\":71,\"title\":\"Boots\",\"description\":\"Size 9\",\"channelid\":601,\"isshareable\":1},"
				+ "{\"kastid\":72,\"title\":\"Ball\",\"description\":\"Match ball\",\"channelid\":601,\"isshareable\":1}]}");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WebStoreActivity.class).putExtra("title", "Shop")
				.putExtra("channelid", 601L).putExtra("channelHandle", "shop");
		WebStoreActivity store = KastFixtures.open(WebStoreActivity.class, open);
		KastCommentsTest.waitFor(() -> store.listView.getAdapter() != null && store.listView.getAdapter().getCount() == 2);
		// The first request must be the history fetch for this store.
		assertEquals("WebstoreGetWebstoreHistory", server.received.get(0).fields.get("_mob_command"));
		// the store has no further page
		server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":2,\"data\":[]}");

		// Tapping position 1 picks Ball, the second kast.
		store.listView.performItemClick(null, 1, store.listView.getAdapter().getItemId(1));
		Intent kast = shadowOf(store).getNextStartedActivity();
		assertEquals(WS_KastActivity.class.getName(), kast.getComponent().getClassName());
		WS_KastActivity pager = KastFixtures.open(WS_KastActivity.class, kast);
		// The pager holds every listed kast and opens at the tapped index 1.
		assertEquals(2, pager.viewPager.getAdapter().getCount());
		assertEquals(1, pager.viewPager.getCurrentItem());
		assertTrue(pager.title.equals("Ball"));
		// swiping back makes the kast on screen the one shared
		pager.viewPager.setCurrentItem(0);
		// Paging to index 0 updates title and kastId to Boots, id 71.
		assertEquals("Boots", pager.title);
		assertEquals(71, pager.kastId);
	}

	@Test
	public void aPageWithoutDataKeepsTheKastsLoadedBefore() throws Exception {
		KastFixtures.registered();
		KastFixtures.push("<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>602</channelid><channelhandle>shop2</channelhandle>"
				+ "<channelname>Shop 2</channelname><channeltype>8</channeltype></lkkast>");
		// totalRecords 60 with only 2 items, so the store should ask for a further page.
		server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":60,\"data\":["
				+ "{\"kastid\":81,\"title\":\"Cap\",\"channelid\":602},{\"kastid\":82,\"title\":\"Kit\",\"channelid\":602}]}");
		// not laid out, so only the scroll below asks for the next page
		org.robolectric.android.controller.ActivityController<WebStoreActivity> screen = org.robolectric.Robolectric.buildActivity(WebStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebStoreActivity.class).putExtra("title", "Shop 2").putExtra("channelid", 602L)
						.putExtra("channelHandle", "shop2")).create().start().resume();
		WebStoreActivity store = screen.get();
		KastCommentsTest.waitFor(() -> store.listView.getAdapter() != null && store.listView.getAdapter().getCount() == 2);
		// The next reply has no data key at all, which must leave the two loaded kasts in place.
		server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":60}");
		// Scroll with first visible 0, 2 visible and 2 in total means the end was reached, which
		// must send the second history request.
		shadowOf(store.listView).getOnScrollListener().onScroll(store.listView, 0, 2, 2);
		sent("WebstoreGetWebstoreHistory", 2);
		// The store must clear loading even when the page carries no data.
		KastCommentsTest.waitFor(() -> !store.loading);

		store.listView.performItemClick(null, 0, store.listView.getAdapter().getItemId(0));
		Intent kast = shadowOf(store).getNextStartedActivity();
		// The tapped kast opens with the two kasts loaded before, passed as jsonarray.
		assertEquals(2, new org.json.JSONArray(kast.getStringExtra("jsonarray")).length());
		// This test built the controller itself, so it also tears the activity down.
		screen.pause().stop().destroy();
	}

	/** The store's first page fails; searches afterwards ask again, and a kast opens with the last search's results only. */
	@Test
	public void searchesAfterAFailedPageAskAgainAndOpenTheirOwnResults() throws Exception {
		KastFixtures.registered();
		KastFixtures.push("<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>603</channelid><channelhandle>shop3</channelhandle>"
				+ "<channelname>Shop 3</channelname><channeltype>8</channeltype></lkkast>");
		// Answering with 500 makes the first page fail; the store marks that with totalRecords -1.
		server.statuses.put("WebstoreGetWebstoreHistory", 500);
		WebStoreActivity store = KastFixtures.open(WebStoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebStoreActivity.class)
				.putExtra("title", "Shop 3").putExtra("channelid", 603L).putExtra("channelHandle", "shop3"));
		KastCommentsTest.waitFor(() -> store.totalRecords == -1);
		server.statuses.clear();
		String[] found = {"Boots", "Ball"};
		// Each search sends a new request: Boots (id 91) is request 2 and Ball (id 92) is request
		// 3, each with its searchtext.
		for (int i = 0; i < found.length; i++) {
			server.replies.put("WebstoreGetWebstoreHistory", "{\"status_value\":1,\"totalRecords\":1,\"data\":[{\"kastid\":" + (91 + i)
					+ ",\"title\":\"" + found[i] + "\",\"channelid\":603}]}");
			((TextView) store.findViewById(R.id.search_txt)).setText(found[i]);
			store.findViewById(R.id.search_btn).performClick();
			assertTrue(sent("WebstoreGetWebstoreHistory", 2 + i).contains("\"searchtext\":\"" + found[i] + "\""));
			KastCommentsTest.waitFor(() -> store.listView.getAdapter().getCount() == 1 && !store.loading);
		}
		store.listView.performItemClick(null, 0, store.listView.getAdapter().getItemId(0));
		JSONArray opened = new JSONArray(shadowOf(store).getNextStartedActivity().getStringExtra("jsonarray"));
		// Only the last search's single result is passed, Ball with kastid 92.
		assertEquals(1, opened.length());
		assertEquals(92, opened.getJSONObject(0).getLong("kastid"));
	}

	/** A store shown as a web page whose address takes the profile's name opens without a name, leaving it out. */
	@Test
	public void aWebPageStoreOpensWithoutAProfileName() {
		KastFixtures.registered();
		KastFixtures.push("<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>604</channelid><channelhandle>shop4</channelhandle>"
				+ "<channelname>Shop 4</channelname><channeltype>8</channeltype></lkkast>");
		// Writes the web page settings into the channel row directly: an address template with the
		// [n] placeholder filled from the profile's name field.
		new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().execSQL("UPDATE LK_Channel SET edst=1,"
				+ " edsd='{\"dsu\":\"shop.example/?who=[n]\",\"dsuip\":\"[n]\",\"dsuipfn\":\"name\"}' WHERE ChannelServerID=604");
		WebStoreActivity store = KastFixtures.open(WebStoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebStoreActivity.class)
				.putExtra("title", "Shop 4").putExtra("channelid", 604L).putExtra("channelHandle", "shop4"));
		assertEquals("http://shop.example/?who=", shadowOf(store.webView).getLastLoadedUrl());
	}

	/** The share button opens the share menu and a second tap closes it. */
	@Test
	public void theShareButtonOpensAndClosesTheShareMenu() {
		WS_KastActivity pager = KastFixtures.open(WS_KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), WS_KastActivity.class)
				.putExtra("kastID", 71L).putExtra("channelname", "Shop").putExtra("jsonarray", "[{\"kastid\":71,\"title\":\"Boots\",\"isshareable\":1}]"));
		RoboMenuItem share = new RoboMenuItem(R.id.menu_item_share);
		// The same share item toggles the share submenu: VISIBLE after the first tap, INVISIBLE
		// after the second.
		pager.onOptionsItemSelected(share);
		assertEquals(View.VISIBLE, pager.findViewById(R.id.a_kast_sharesubmenu).getVisibility());
		pager.onOptionsItemSelected(share);
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.a_kast_sharesubmenu).getVisibility());
	}

	/** A store kast's page in the store's pager, from the kast's JSON. */
	ViewActionHandler page(String kast) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WS_KastActivity.class).putExtra("kastID", 71L)
				.putExtra("channelname", "Shop").putExtra("jsonarray", "[" + kast + "]");
		WS_KastActivity pager = KastFixtures.open(WS_KastActivity.class, open);
		// The pager's first fragment is the page for the single kast in jsonarray.
		return (ViewActionHandler) pager.getSupportFragmentManager().getFragments().get(0);
	}

	/** The MobParam of the n-th request (from 1) of the command. */
	String sent(String command, int n) throws Exception {
		// Waits until at least n requests of the command have arrived, so the n-th exists before
		// it is read.
		KastCommentsTest.waitFor(() -> server.received.stream().filter(r -> command.equals(r.fields.get("_mob_command"))).count() >= n);
		return server.received.stream().filter(r -> command.equals(r.fields.get("_mob_command"))).skip(n - 1).findFirst().get().fields.get("MobParam");
	}

	@Test
	public void likeAndRatingAreSentToTheStore() throws Exception {
		KastFixtures.registered();
		// Starts with 2 likes, 1 dislike, average 4 from 3 raters.
		ViewActionHandler page = page("{\"kastid\":71,\"title\":\"Boots\",\"like\":2,\"dislike\":1,\"average\":\"4\",\"peoplerated\":\"3\"}");
		server.replies.put("WebstoreInsertWebstoreSocial", "{\"status_value\":1,\"average\":\"4.2\",\"peoplerated\":\"4\"}");
		page.getView().findViewById(R.id.ws_kast_rate).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the picker unchanged sends rating "5", which is also stored under
		// selection.71.
		assertTrue(sent("WebstoreInsertWebstoreSocial", 1).contains("\"rating\":\"5\""));
		assertEquals("5", new ChannelDatabase(page.getActivity()).getSetting("selection.71"));
		TextView rating = page.getView().findViewById(R.id.ws_kast_rating);
		// The rating text is updated from the reply: average 4.2 and 4 raters.
		KastCommentsTest.waitFor(() -> rating.getText().toString().contains("4.2 (4 rated)"));

		TextView like = page.getView().findViewById(R.id.ws_kast_like);
		like.performClick();
		// The like count goes from 2 to 3 on the page without waiting for a reply; the request
		// carries socialtype 1.
		assertEquals("Like (3)", like.getText().toString());
		assertTrue(sent("WebstoreInsertWebstoreSocial", 2).contains("\"socialtype\":1"));
		// only the first choice counts: no dislike, no rating picker after it
		page.getView().findViewById(R.id.ws_kast_dislike).performClick();
		// The dislike count stays 1, and the rate tap below opens no new dialog, so the latest
		// dialog is still the old picker.
		assertEquals("Dislike (1)", ((TextView) page.getView().findViewById(R.id.ws_kast_dislike)).getText().toString());
		Object picker = ShadowDialog.getLatestDialog();
		page.getView().findViewById(R.id.ws_kast_rate).performClick();
		assertTrue(picker == ShadowDialog.getLatestDialog());
	}

	/** A kast's pdf with no app on the device to open it: the page stays and says so. */
	@Test
	public void mediaWithoutAViewerShowsAnError() {
		ViewActionHandler page = page("{\"kastid\":71,\"title\":\"Boots\",\"url\":\"http://shop/boots.pdf\",\"urlcontent\":4}");
		// checkActivities(true) makes startActivity throw when no activity can handle the intent,
		// as it would on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		page.getView().findViewById(R.id.ws_kast_media).performClick();
		// The failure must show the error toast.
		assertEquals(page.getString(R.string.error_went_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** A tap on a store page's body gives the focus to the body, not to one of its buttons. */
	@Test
	public void bodyTapFocusesTheBody() {
		ViewActionHandler page = page("{\"kastid\":71,\"title\":\"Boots\"}");
		page.getView().findViewById(R.id.parent).performClick();
		// The tap moves focus to the page body itself.
		assertTrue(page.getView().findViewById(R.id.parent).isFocused());
	}

	@Test
	public void photoFromTheLibraryGoesToTheEditorAsAComment() {
		// Granted so choosing the library opens the picker.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ViewActionHandler page = page("{\"kastid\":71,\"title\":\"Boots\"}");
		page.getView().findViewById(R.id.ws_kast_photo).performClick();
		AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the source dialog picks from the library; it must start ACTION_PICK on
		// external images for a result.
		source.getListView().performItemClick(null, 1, 1);
		Activity host = page.getActivity();
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// The picked file URI's path reaches the editor as selectedmedia, flagged as a comment on
		// kast 71.
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/boots.jpg")));
		Intent editor = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatImageEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("/sdcard/boots.jpg", editor.getStringExtra("selectedmedia"));
		assertTrue(editor.getBooleanExtra("kastcomment", false));
		assertEquals(71L, editor.getLongExtra("kastid", 0));
	}
}
