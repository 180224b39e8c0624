/*
 * Checks the older-kasts round trip from the inbox footer. A footer tap sets prevKastRequested and
 * queues an mtype 17 outbox message naming the oldest listed kast and its channel. Two pushed
 * server messages follow: another kast, then PREV_KAST_STATUS with haskast 0. Together they clear
 * the flag, add the kast to the open inbox and store that the channel has no earlier kasts.
 */
package app.channel.ui;

import android.database.Cursor;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The inbox footer asks the server for the kasts before the oldest one (mtype 17) and hears the answer. */
@RunWith(RobolectricTestRunner.class)
public class OlderKastsTest {
	@After
	public void close() {
		KastFixtures.closeAll();
	}

	@Test
	public void olderKastsAreRequestedFromTheServer() {
		KastFixtures.registered();
		KastFixtures.deletableKast(501, 9001, "Sports day");
		ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		KastInboxFragment inbox = KastInboxTest.openInbox(db.getChannelIdByServerId(501), 501);

		inbox.footerView.performClick();
		assertTrue(inbox.prevKastRequested);
		String request = null;
		// Scans every pending outbox message and keeps the last one with mtype 17; the assertion
		// message prints it, or null when none was queued.
		Cursor pending = db.getPendingMessages();
		while (pending.moveToNext()) {
			String content = pending.getString(pending.getColumnIndexOrThrow("Content"));
			if (content.contains("<mtype>17</mtype>")) request = content;
		}
		pending.close();
		assertTrue(request, request != null && request.contains("<kastid>9001</kastid>") && request.contains("<channelid>501</channelid>"));

		// the server's answer: the one older kast, then no more before it; the open inbox lists both
		KastFixtures.push(AppServerStandIn.kast(501, 8999, "Older notice"));
		KastFixtures.push("<lkkast><msgtype>PREV_KAST_STATUS</msgtype><channelid>501</channelid><haskast>0</haskast></lkkast>");
		// The haskast 0 status clears the pending flag and sets HasPreviousKasts to 0, while kast
		// 8999, pushed just before it, joins the list.
		assertFalse(inbox.prevKastRequested);
		assertEquals(2, inbox.adapter.getCount());
		assertEquals(0, KastFixtures.number("SELECT HasPreviousKasts FROM LK_Channel WHERE ChannelServerID=501"));
	}
}
