/*
 * Runs ChannelDatabase against a new instance, built before each test on the Robolectric
 * application, and checks each area through its public calls: kasts saved from push-style Bundles,
 * channel subscription state, chat threads and messages, the outbox of pending messages, form
 * records, payments, and search text and id lists passed in as values. The kast helper builds the
 * Bundle keys that saveKast reads. The count and textOf helpers close each cursor after one read,
 * so a test reads a result only once through them.
 */
package com.telbeto.edusports.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.channel.model.ChannelItem;

@RunWith(RobolectricTestRunner.class)
public class ChannelDatabaseTest {
	/**
	 * Rebuilt by open before every test, so no test reads another's ChannelDatabase object.
	 */
	private ChannelDatabase db;

	@Before
	public void open() {
		db = new ChannelDatabase(RuntimeEnvironment.getApplication());
	}

	/**
	 * Every kast built here names its channel "News", which is why tests expect that name for any
	 * server channel id.
	 */
	private static Bundle kast(long serverKastId, long serverChannelId, String title) {
		Bundle b = new Bundle();
		b.putString("msgtype", "KAST");
		b.putLong("serverkastid", serverKastId);
		b.putLong("serverchannelid", serverChannelId);
		b.putString("channelname", "News");
		b.putString("title", title);
		b.putString("kastedby", "someone");
		return b;
	}

	/**
	 * Closes the cursor after reading its size, so use it only where the rows themselves are not
	 * checked.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	// channels and kasts

	@Test
	public void pushedKastIsListedUnderItsChannelWithUnreadCount() {
		assertTrue(db.saveKast(kast(501, 77, "Holiday"), "me"));
		assertTrue(db.saveKast(kast(502, 77, "Exams"), "me"));
		// Saving server kast id 502 a second time with a new title must replace the first row: the
		// channel then holds 2 kasts, not 3, and the title is "Exams moved".
		assertTrue(db.saveKast(kast(502, 77, "Exams moved"), "me"));
		// Maps server channel 77 to its local row id; getServerChannelId must give 77 back.
		long channel = db.getLocalChannelId(77);
		assertEquals(77, db.getServerChannelId(channel));
		assertEquals("News", db.getChannelName(77));
		Cursor c = db.queryChannel(channel);
		assertEquals(2, c.getCount());
		// The assertions expect the re-saved kast 502 as the first row, ahead of 501.
		c.moveToFirst();
		assertEquals("Exams moved", c.getString(c.getColumnIndex("Title")));
		assertEquals(77, c.getLong(c.getColumnIndex("KastsChannelServerID")));
		assertEquals("News", c.getString(c.getColumnIndex("ChannelName")));
		c.close();
		Cursor ch = db.getChannel(channel);
		ch.moveToFirst();
		// The unread count is 2 because the repeated save of 502 added no kast, and the first
		// server kast id is 501, the first one saved.
		assertEquals(2, ch.getInt(ch.getColumnIndex("UnReadCount")));
		assertEquals(501, ch.getLong(ch.getColumnIndex("FirstServerKastID")));
		ch.close();
		// After opening the channel, no kast in the database stays unread.
		db.markChannelOpened(channel);
		assertEquals(0, count(db.getUnreadKasts()));
	}

	@Test
	public void subscribeAndUnsubscribe() {
		Bundle args = new Bundle();
		args.putLong("serverChannelID", 90);
		args.putString("channelName", "Sports");
		// Adding the channel leaves it subscribed but pending until an approval arrives.
		long id = db.insertChannel(args, false);
		assertTrue(db.isSubscribed(90));
		assertTrue(db.isPendingSubscription(90));
		// The approval comes in through saveKast as a CHANNEL_SUBAPPROVAL message for server
		// channel 90, which sets the local channel's approval status to 1.
		Bundle approval = kast(0, 90, "");
		approval.putString("msgtype", "CHANNEL_SUBAPPROVAL");
		db.saveKast(approval, "me");
		assertEquals(1, db.getApprovalStatus(id));
		assertTrue(db.canSubmitForm(90));
		assertTrue(db.hasSubscribedChannels());
		// State 0 unsubscribes; 90 was the only channel, so no subscribed channel remains.
		db.updateSubscriptionState(90, 0);
		assertFalse(db.isSubscribed(90));
		assertFalse(db.hasSubscribedChannels());
		// Deletion is by local id, while channelExists takes the server id.
		db.deleteChannel(id);
		assertFalse(db.channelExists(90));
	}

	// chat

	@Test
	public void chatMessagesComeBackInThreadOrder() {
		db.saveKast(kast(600, 5, "Trip"), "me");
		long kastId = db.getKastId(600);
		// The thread hangs off the local id of kast 600.
		long thread = db.createThread(kastId, 0, "", 2);
		db.insertMessage(thread, "first", 0, 0, 0, "u1", 0, "", "", "", "", "", 0, "", "");
		Bundle in = new Bundle();
		// ctt 2 matches the value passed to createThread and ctid is the thread's own ThreadID
		// column, so saveChatMessage files the incoming text in this thread. The test expects the
		// return value 2 for such a new message.
		in.putInt("ctt", 2);
		in.putString("ctid", textOf(db.getThread(thread), "ThreadID"));
		in.putString("cmc", "second");
		in.putString("cmuid", "u2");
		in.putLong("serverkastid", 600);
		assertEquals(2, db.saveChatMessage(in));
		db.insertMessage(thread, "third", 0, 0, 0, "u3", 0, "", "", "", "", "", 0, "", "");
		// Locally inserted and incoming messages come back in the order they were stored: first,
		// second, third.
		Cursor c = db.getThreadMessages(thread);
		String order = "";
		while (c.moveToNext()) order += c.getString(c.getColumnIndex("MessageContent")) + ",";
		c.close();
		assertEquals("first,second,third,", order);
		Cursor k = db.getKast(kastId);
		k.moveToFirst();
		// Only the incoming message is counted as unread; the two messages inserted locally are
		// not.
		assertEquals(1, k.getInt(k.getColumnIndex("ChatUnreadCount")));
		k.close();
		// A Bundle holding only the uid of the existing message u1 is taken as its echo:
		// saveChatMessage returns 1 and sets that message's delivery status to 2.
		Bundle echo = new Bundle();
		echo.putString("cmuid", "u1");
		assertEquals(1, db.saveChatMessage(echo));
		assertEquals("2", textOf(db.getMessageByUid("u1"), "MessageDelveryStatus"));
	}

	/**
	 * Reads one column of the first row as text and closes the cursor; the cursor must hold at
	 * least one row.
	 */
	private static String textOf(Cursor c, String column) {
		c.moveToFirst();
		String s = c.getString(c.getColumnIndex(column));
		c.close();
		return s;
	}

	// outbox

	@Test
	public void outboxKeepsListsAndDeletesPendingRows() {
		// Returns the new row id, which deletePendingMessage takes.
		long a = db.savePendingMessage("srv@host", "<lkkast/>", 25, "uid-a", "t1");
		db.savePendingMessage("srv@host", "<lkkast/>", 26, "uid-b", "t2");
		assertEquals(2, count(db.getPendingMessages()));
		// Deleting by row id only takes the row off the pending list: resetPendingMessages brings
		// it back, so the count returns to 2.
		db.deletePendingMessage(a);
		Cursor c = db.getPendingMessages();
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("uid-b", c.getString(c.getColumnIndex("UID")));
		assertEquals(26, c.getInt(c.getColumnIndex("AckType")));
		c.close();
		db.resetPendingMessages();
		assertEquals(2, count(db.getPendingMessages()));
		// The row hidden again here is gone for good after clearSentMessages, and uid-b is removed
		// by its UID, so a reset brings nothing back.
		db.deletePendingMessage(a);
		db.clearSentMessages();
		db.deleteOutboxMessage("uid-b");
		db.resetPendingMessages();
		assertEquals(0, count(db.getPendingMessages()));
	}

	// forms

	@Test
	public void formPartsAndTheirDownloadFlags() {
		// The form HTML is stored as a link in HtmlDataBody with download status 0, and the
		// version text "2" is read back as the number 2.
		Bundle f = new Bundle();
		f.putLong("formid", 31);
		f.putLong("serverchannelid", 12);
		f.putString("formname", "Leave");
		f.putString("formhtml", "http://h/f.html");
		f.putString("version", "2");
		f.putString("srvcode", "LEAVE");
		assertTrue(db.saveFormMaster(f));
		Cursor c = db.getForm(31);
		c.moveToFirst();
		assertEquals("http://h/f.html", c.getString(c.getColumnIndex("HtmlDataBody")));
		assertEquals(0, c.getInt(c.getColumnIndex("BodyDownloadStatus")));
		assertEquals(2, c.getInt(c.getColumnIndex("Version")));
		c.close();
		// Marks the body as downloaded; saving the same version again keeps status 1, while
		// version 3 resets it to 0 so that the body is fetched again.
		db.getDatabase().execSQL("UPDATE LK_Form SET BodyDownloadStatus=1 WHERE FormID=31");
		db.saveFormMaster(f);
		assertEquals(1, db.getForm(31, 12).bhdStatus);
		f.putString("version", "3");
		db.saveFormMaster(f);
		// The service code LEAVE leads to form 31. Asking for it under channel 13 gives null, and
		// channel 12 lists it once although it was saved three times.
		ChannelItem item = db.getForm(db.getFormId("LEAVE"), 12);
		assertNotNull(item);
		assertEquals(0, item.bhdStatus);
		assertEquals("Leave", item.formName);
		assertNull(db.getForm(31, 13));
		assertEquals(1, db.getForms(12).size());
	}

	// payments

	@Test
	public void paymentIsFoundByTransactionId() {
		Bundle p = new Bundle();
		p.putString("lkTransId", "TX-9");
		p.putString("amount", "120.00");
		p.putString("currency", "INR");
		p.putInt("paymentStatus", 1);
		// The payment is found later by its transaction id. A status update writes 2 over the
		// stored 1, and an unknown id gives an empty cursor.
		db.insertPayment(p);
		db.updatePaymentStatus("TX-9", 2);
		assertEquals("120.00", textOf(db.getPayment("TX-9"), "Amount"));
		assertEquals("2", textOf(db.getPayment("TX-9"), "PaymentStatus"));
		assertEquals(0, count(db.getPayment("TX-1")));
	}

	// bound parameters

	@Test
	public void searchTextAndIdListsAreBound() {
		// The titles hold a quote and a percent sign, and each search for them must match exactly
		// one kast. The quote-laden text must match none, so it is taken as literal text. An empty
		// filter lists all 3 kasts of channel 8.
		db.saveKast(kast(701, 8, "Don't miss it"), "me");
		db.saveKast(kast(702, 8, "100% sure"), "me");
		db.saveKast(kast(703, 8, "Plain"), "me");
		assertEquals(1, count(db.queryUnread("don't")));
		assertEquals(1, count(db.queryUnread("100%")));
		assertEquals(0, count(db.queryUnread("x' OR '1'='1")));
		assertEquals(3, count(db.queryChannelWithFilter(db.getLocalChannelId(8), "")));
		// The id list is split into rows: "1,5,6" then "5" gives 3 rows, so the repeated 5 adds
		// none.
		db.markForRefresh(701, "1,5,6");
		db.markForRefresh(701, "5");
		assertEquals(3, db.getDatabase().compileStatement("SELECT COUNT(*) FROM LK_Refresh WHERE RefID=701").simpleQueryForLong());
		// Text that is not a plain id list still yields a single row, so it is stored as one value
		// and not read as SQL.
		db.markForRefresh(702, "3) OR (1=1");
		assertEquals(1, db.getDatabase().compileStatement("SELECT COUNT(*) FROM LK_Refresh WHERE RefID=702").simpleQueryForLong());
	}
}
