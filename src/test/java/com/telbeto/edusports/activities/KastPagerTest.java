/*
 * Opens kasts seeded by KastFixtures in the KastActivity pager and checks paging and reading,
 * sharing, the info screen, the unread and bookmark lists, source links and poll voting. Each test
 * registers the user before seeding, and closeAll after each test closes the screens opened
 * through KastFixtures.open. Outcomes are read from the database with KastFixtures.number, from
 * started intents, and from the result the pager sets when it finishes.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.channel.ui.ContactFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Swiping in the pager moves to the next kast of the channel and reads it; the result says so. */
@RunWith(RobolectricTestRunner.class)
public class KastPagerTest {
	@After
	public void close() {
		KastFixtures.closeAll();
	}

	/**
	 * Kasts 9001 and 9002 in channel 501, opened on 9002 from the inbox; the next page holds 9001,
	 * moving there marks it read, and finishing returns RESULT_OK with isRead 1.
	 */
	@Test
	public void swipingMovesBetweenTheChannelsKasts() {
		KastFixtures.registered();
		KastFixtures.deletableKast(501, 9001, "First");
		KastFixtures.deletableKast(501, 9002, "Second");
		ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), KastActivity.class).putExtra("requestFrom", "Inbox")
				.putExtra("kastID", db.getKastId(9002)).putExtra("channelID", db.getChannelIdByServerId(501));
		KastActivity pager = KastFixtures.open(KastActivity.class, open);
		assertEquals(2, pager.pagerAdapter.getCount());
		assertEquals(9002, pager.currentItem.kastServerId);

		// Idling runs the page-change work before the checks.
		pager.pager.setCurrentItem(pager.pager.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9001, pager.currentItem.kastServerId);
		// IsRead is read back as a number, 1 once the kast has been shown.
		assertEquals(1, KastFixtures.number("SELECT IsRead FROM LK_Kast WHERE KastServerID=9001"));

		pager.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
		assertEquals(1, shadowOf(pager).getResultIntent().getIntExtra("isRead", 0));
	}

	/** The kast's text goes to the share chooser; its menu opens the delivery info (titled, with an up arrow), which asks the
	 *  server for the kast's statistics and lists them when they come. */
	@Test
	public void kastIsSharedAndItsInfoShown() {
		KastFixtures.registered();
		KastFixtures.deletableKast(501, 9001, "Sports day");
		KastActivity pager = KastFixtures.open(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
				.putExtra("requestFrom", "Inbox").putExtra("kastID", new ChannelDatabase(RuntimeEnvironment.getApplication()).getKastId(9001)));
		// The share button offers a choice, and the text option starts a chooser.
		pager.findViewById(R.id.a_kast_share_button).performClick();
		pager.findViewById(R.id.a_kast_share_textbtn).performClick();
		Intent chooser = shadowOf(pager).getNextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sports day, the text given to deletableKast, appears twice, separated by a blank line.
		assertEquals("Sports day\n\nSports day", send.getStringExtra(Intent.EXTRA_TEXT));

		pager.anchorView.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Menu item 1 opens the info screen; the unread test uses item 0 for bookmarking.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
		// The started intent is launched by hand, since Robolectric only records it.
		KastInfoActivity info = KastFixtures.open(KastInfoActivity.class, shadowOf(pager).getNextStartedActivity());
		assertEquals("Message Info", info.getSupportActionBar().getTitle());
		assertTrue((info.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		ListView rows = info.findViewById(R.id.kinfo_listview);
		// Empty until statistics arrive.
		assertEquals(0, rows.getAdapter().getCount());
		// One outbox row KAST_STATISTICS9001 with message type 18 and channel 501 shows the
		// request was queued; the % in the LIKE pattern skips whatever lies between the kast and
		// channel ids.
		assertEquals(1, KastFixtures.number("SELECT COUNT(*) FROM LK_Outbox WHERE UID='KAST_STATISTICS9001' AND Content LIKE ?",
				"<lkkast><mtype>18</mtype><kastid>9001</kastid>%<channelid>501</channelid></lkkast>"));
		KastFixtures.push("<lkkast><msgtype>KAST_STATISTICS</msgtype><kastid>9001</kastid><sent>5</sent><read>2</read></lkkast>");
		// The pushed statistics fill row 0, which shows the sent count 5.
		View sent = rows.getAdapter().getView(0, null, rows);
		assertEquals("5", ((TextView) sent.findViewById(R.id.kinfo_item_status)).getText().toString());
	}

	/** The unread and the bookmarked kasts are listed on their screens and open in the pager over that list. */
	@Test
	public void unreadAndBookmarkedKastsOpenInThePager() {
		KastFixtures.registered();
		KastFixtures.deletableKast(501, 9001, "First");
		KastFixtures.deletableKast(501, 9002, "Second");
		UnreadActivity unread = KastFixtures.open(UnreadActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnreadActivity.class));
		// Both kasts are unread, so the list shows two.
		assertEquals(2, unread.adapter.getCount());
		unread.listView.performItemClick(unread.adapter.getView(0, null, unread.listView), 0, unread.adapter.getItemId(0));
		// Row 0 opens the pager over the whole unread list, which holds two pages.
		KastActivity pager = KastFixtures.open(KastActivity.class, shadowOf(unread).getNextStartedActivity());
		assertEquals(2, pager.pagerAdapter.getCount());

		pager.anchorView.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Item 0 bookmarks the current kast; the bookmark list then has one row, which opens the
		// pager with requestFrom Bookmark on the same kast.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
		BookmarkActivity bookmarks = KastFixtures.open(BookmarkActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class));
		ListView list = bookmarks.findViewById(R.id.bookmark_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent open = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals("Bookmark", open.getStringExtra("requestFrom"));
		assertEquals(pager.currentItem.id, KastFixtures.open(KastActivity.class, open).currentItem.id);
	}

	/** A tap on a kast's source link that no installed app opens leaves the kast page open. */
	@Test
	public void sourceLinkNoAppOpensLeavesThePageOpen() {
		KastFixtures.registered();
		KastFixtures.deletableKast(501, 9001, "First");
		// A pushed kast 9003 gets a sourceurl element before its closing tag.
		KastFixtures.push(AppServerStandIn.kast(501, 9003, "Linked").replace("</lkkast>", "<sourceurl>www.example.org</sourceurl></lkkast>"));
		KastActivity pager = KastFixtures.open(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
				.putExtra("requestFrom", "Inbox").putExtra("kastID", new ChannelDatabase(RuntimeEnvironment.getApplication()).getKastId(9003)));
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when no
		// activity resolves the intent, so the link click meets the no-app case.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ViewGroup links = pager.findViewById(R.id.f_mk_linkedcontent);
		assertEquals("www.example.org", ((TextView) links.getChildAt(0)).getText().toString());
		links.getChildAt(0).performClick();
		assertFalse(pager.isFinishing());
	}

	/** A poll pushed to a subscribed channel: the vote goes to the server, is stored and the counts are shown. */
	@Test
	public void pollVoteIsSentAndStored() {
		KastFixtures.registered();
		KastFixtures.deletableKast(502, 9100, "Older");
		// POLL_NEW for channel 502 with two options whose server option ids are 71 and 72.
		KastFixtures.push("<lkkast><msgtype>POLL_NEW</msgtype><channelid>502</channelid><kastid>9101</kastid><question>Lunch?</question>"
				+ "<option1>Rice</option1><option2>Soup</option2><optionid1>71</optionid1><optionid2>72</optionid2></lkkast>");
		ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		KastActivity pager = KastFixtures.open(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
				.putExtra("requestFrom", "Inbox").putExtra("kastID", db.getKastId(9101)));
		View poll = null;
		// Scans each pager fragment, cast to ContactFragment, for the view tagged poll, keeping
		// the last match.
		for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
			if (((ContactFragment) f).rootView.findViewWithTag("poll") != null) poll = ((ContactFragment) f).rootView.findViewWithTag("poll");
		}
		RadioGroup options = (RadioGroup) ((ViewGroup) poll).getChildAt(0);
		assertEquals(2, options.getChildCount());
		// check(2) picks the radio button with id 2; the checks below show it counts for option 2,
		// server id 72.
		options.check(2);
		((ViewGroup) poll).getChildAt(1).performClick();

		// Voting marks the kast participated, raises option 2's count to 1, and queues outbox row
		// POLL9101 naming the kast and option id 72.
		assertEquals(1, KastFixtures.number("SELECT IsParticipated FROM LK_Kast WHERE KastServerID=9101"));
		assertEquals(1, KastFixtures.number("SELECT OptionCount FROM LK_PollOption WHERE OptionNo=2"));
		android.database.Cursor out = db.getDatabase().rawQuery("SELECT Content FROM LK_Outbox WHERE UID='POLL9101'", null);
		// An empty string when the row is missing, so the assert message shows what was sent.
		String sent = out.moveToFirst() ? out.getString(0) : "";
		out.close();
		assertTrue(sent, sent.contains("<kastid>9101</kastid>") && sent.contains("<optionid>72</optionid>"));
		assertEquals(2, ((ViewGroup) poll).getChildCount());
		pager.finish();
		// The finish result reports isPollParticipated 1.
		assertEquals(1, shadowOf(pager).getResultIntent().getIntExtra("isPollParticipated", 0));
	}
}
