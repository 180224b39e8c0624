/*
 * Drives the channel kast inbox under Robolectric. Each test seeds a kast with KastFixtures, then
 * starts HomeActivity so that it places the KastInbox fragment for that channel. It then acts on
 * the fragment's list, back stack or bottom button and checks the intents it starts and the
 * database rows. The Before hook registers the device and the After hook calls
 * KastFixtures.closeAll around each test. The static openInbox helper is also used by
 * OlderKastsTest.
 */
package app.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.ComposeMessageActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.basecore.AppCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A kast pushed for a subscribed channel: counted unread, listed in the channel's inbox, opened in the pager. */
@RunWith(RobolectricTestRunner.class)
public class KastInboxTest {
	@Before
	public void device() {
		// Runs before each test, so every inbox here opens on a registered device; OlderKastsTest
		// has no such hook and calls registered itself.
		KastFixtures.registered();
	}

	@After
	public void close() {
		KastFixtures.closeAll();
	}

	/**
	 * Starts HomeActivity with FragmentToPlace set to KastInbox, the channel's local row id, its
	 * server id and a fixed name, then finds the fragment under that same KastInbox tag; if no
	 * fragment carries the tag, the cast returns null.
	 */
	static KastInboxFragment openInbox(long channelRowId, long serverChannelId) {
		Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("FragmentToPlace", "KastInbox")
				.putExtra("channelID", channelRowId).putExtra("channelServerID", serverChannelId).putExtra("channelName", "Sports");
		return (KastInboxFragment) KastFixtures.open(HomeActivity.class, home).getSupportFragmentManager().findFragmentByTag("KastInbox");
	}

	@Test
	public void pushedKastIsListedUnreadAndOpensInThePager() {
		// Seeds channel 501 with kast 9001 titled Sports day, then reads back the channel's local
		// row id, because the inbox and the UnReadCount query key on the local _id rather than
		// 501.
		KastFixtures.deletableKast(501, 9001, "Sports day");
		long channel = new ChannelDatabase(RuntimeEnvironment.getApplication()).getChannelIdByServerId(501);
		// One unread kast: the channel counter is 1 and the kast's IsRead is 0 before anything is
		// opened.
		assertEquals(1, KastFixtures.number("SELECT UnReadCount FROM LK_Channel WHERE _id=?", "" + channel));
		assertEquals(0, KastFixtures.number("SELECT IsRead FROM LK_Kast WHERE KastServerID=9001"));

		KastInboxFragment inbox = openInbox(channel, 501);
		assertEquals(1, inbox.adapter.getCount());
		// Binds row 0 with no view to recycle, so the adapter inflates a fresh row whose title
		// must match the seeded kast.
		View row = inbox.adapter.getView(0, null, inbox.listView);
		assertEquals("Sports day", ((TextView) row.findViewById(R.id.kastitem_title)).getText().toString());

		// Robolectric only records the started intent, so the test launches KastActivity from that
		// captured intent itself.
		inbox.listView.performItemClick(row, 0, inbox.adapter.getItemId(0));
		Intent open = shadowOf(inbox.getActivity()).getNextStartedActivity();
		assertEquals(KastActivity.class.getName(), open.getComponent().getClassName());
		KastActivity pager = KastFixtures.open(KastActivity.class, open);
		assertEquals(1, pager.pagerAdapter.getCount());
		TextView title = (TextView) pager.findViewById(R.id.f_mk_MsgTitle);
		assertEquals("Sports day", title.getText().toString());
		// Showing the kast in the pager moves IsRead from 0 to 1.
		assertTrue(KastFixtures.number("SELECT IsRead FROM LK_Kast WHERE KastServerID=9001") == 1);
	}

	@Test
	public void inboxBackFromTheBackStackListsItsKastsAgain() {
		KastFixtures.deletableKast(503, 9003, "Final");
		KastInboxFragment inbox = openInbox(new ChannelDatabase(RuntimeEnvironment.getApplication()).getChannelIdByServerId(503), 503);
		androidx.fragment.app.FragmentManager fm = inbox.getParentFragmentManager();
		// Replaces the inbox in its container with an empty fragment on the back stack, so popping
		// it back makes the inbox build its view again.
		fm.beginTransaction().replace(((View) inbox.getView().getParent()).getId(), new androidx.fragment.app.Fragment())
				.addToBackStack(null).commit();
		fm.executePendingTransactions();
		fm.popBackStackImmediate();
		// Looks the list up in the rebuilt view and subtracts footer rows, so only the one seeded
		// kast is counted.
		ListView shown = inbox.getView().findViewById(R.id.fki_kastinobxlist);
		assertEquals(1, shown.getAdapter().getCount() - shown.getFooterViewsCount());
	}

	@Test
	public void authorOfAKastChannelComposesFromTheBottomButton() {
		KastFixtures.deletableKast(502, 9002, "Notice");
		ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		long channel = db.getChannelIdByServerId(502);
		// Sets channel type 3, AuthorType 1 and approved subscription, and marks the mobile number
		// verified; this is the state in which the bottom button leads to compose.
		db.getDatabase().execSQL("UPDATE LK_Channel SET ChannelType=3, AuthorType=1, SubscApprovalStatus=1 WHERE _id=?", new Object[]{channel});
		AppCore.AppState.networkChecker.mobileVerified = 1;

		KastInboxFragment inbox = openInbox(channel, 502);
		while (shadowOf(inbox.getActivity()).getNextStartedActivity() != null) ; // the approved type-3 channel opens compose at once
		inbox.rootView.findViewById(R.id.fki_bottomactionbtn).performClick();
		Intent compose = shadowOf(inbox.getActivity()).getNextStartedActivity();
		assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
		// The compose intent carries its values in the intentparam bundle, with the channel's
		// server id 502 rather than its local row id.
		assertEquals(1, compose.getBundleExtra("intentparam").getInt("kastType"));
		assertEquals(502, compose.getBundleExtra("intentparam").getLong("serverChannelID"));
	}
}
