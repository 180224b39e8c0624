package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.LKApp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.channel.ui.ContactFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Swiping in the pager moves to the next kast of the channel and reads it; the result says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class KastPagerTest {
	@After
	public void close() {
		KastFixtures.closeAll();
	}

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

		pager.pager.setCurrentItem(pager.pager.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9001, pager.currentItem.kastServerId);
		assertEquals(1, KastFixtures.number("SELECT IsRead FROM LK_Kast WHERE KastServerID=9001"));

		pager.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
		assertEquals(1, shadowOf(pager).getResultIntent().getIntExtra("isRead", 0));
	}

	/** A poll pushed to a subscribed channel: the vote goes to the server, is stored and the counts are shown. */
	@Test
	public void pollVoteIsSentAndStored() {
		KastFixtures.registered();
		KastFixtures.deletableKast(502, 9100, "Older");
		KastFixtures.push("<lkkast><msgtype>POLL_NEW</msgtype><channelid>502</channelid><kastid>9101</kastid><question>Lunch?</question>"
				+ "<option1>Rice</option1><option2>Soup</option2><optionid1>71</optionid1><optionid2>72</optionid2></lkkast>");
		ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		KastActivity pager = KastFixtures.open(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
				.putExtra("requestFrom", "Inbox").putExtra("kastID", db.getKastId(9101)));
		View poll = null;
		for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
			if (((ContactFragment) f).rootView.findViewWithTag("poll") != null) poll = ((ContactFragment) f).rootView.findViewWithTag("poll");
		}
		RadioGroup options = (RadioGroup) ((ViewGroup) poll).getChildAt(0);
		assertEquals(2, options.getChildCount());
		options.check(2);
		((ViewGroup) poll).getChildAt(1).performClick();

		assertEquals(1, KastFixtures.number("SELECT IsParticipated FROM LK_Kast WHERE KastServerID=9101"));
		assertEquals(1, KastFixtures.number("SELECT OptionCount FROM LK_PollOption WHERE OptionNo=2"));
		android.database.Cursor out = db.getDatabase().rawQuery("SELECT Content FROM LK_Outbox WHERE UID='POLL9101'", null);
		String sent = out.moveToFirst() ? out.getString(0) : "";
		out.close();
		assertTrue(sent, sent.contains("<kastid>9101</kastid>") && sent.contains("<optionid>72</optionid>"));
		assertEquals(2, ((ViewGroup) poll).getChildCount());
		pager.finish();
		assertEquals(1, shadowOf(pager).getResultIntent().getIntExtra("isPollParticipated", 0));
	}
}
