package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.LKApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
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
}
