/*
 * Runs XmppClient against a real XMPP host on the local machine and an AppServerStandIn that plays
 * the app's server over the same host. Once per class, the host is started through its script
 * unless something already listens on the configured port, and the account properties are loaded.
 * Before each test, the static client and connection are torn down, a new server object and
 * ChannelDatabase are made, and the device's registration prefs are written and loaded into the
 * core. waitFor polls a condition for up to 15 s while running the main looper, so database writes
 * and local broadcasts from the client's threads can be seen. The tests cover sending, pushed
 * kasts and chat, delivery acks, PubSub poll results and the outbox while the host cannot be
 * reached.
 */
package com.telbeto.edusports.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.XmppMessageHandler;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.AppServerStandIn;

/**
 * The XMPP client against the local host (prosody, started here through stubs/xmpp/prosody.sh
 * unless something listens on its port already) and the stand-in of the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppClientTest {
	private static Properties accounts;
	/**
	 * True only when this class started the host, so stopHost never stops one that was already
	 * running.
	 */
	private static boolean startedHost;
	private AppServerStandIn server;
	private ChannelDatabase db;

	@BeforeClass
	public static void startHost() throws Exception {
		if (!listening()) {
			// The script must exit with 0, or every test in the class is skipped by the failed
			// class setup.
			assertEquals(0, new ProcessBuilder("stubs/xmpp/prosody.sh", "start").inheritIO().start().waitFor());
			startedHost = true;
		}
		accounts = AppServerStandIn.accounts(AppServerStandIn.ACCOUNTS);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		if (startedHost) {
			new ProcessBuilder("stubs/xmpp/prosody.sh", "stop").inheritIO().start().waitFor();
		}
	}

	/**
	 * Reads host and port from the accounts file if it exists and tries a socket; any failure to
	 * connect counts as nothing listening.
	 */
	private static boolean listening() throws Exception {
		Properties p = new java.io.File(AppServerStandIn.ACCOUNTS).exists() ? AppServerStandIn.accounts(AppServerStandIn.ACCOUNTS) : null;
		if (p == null) return false;
		try (Socket s = new Socket(p.getProperty("host"), Integer.parseInt(p.getProperty("port")))) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Before
	public void session() throws Exception {
		// The client is reset before the server object is made, so no connection from an earlier
		// test receives its messages.
		resetClient();
		server = new AppServerStandIn(accounts);
		db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		// Points the device at the host's real port; the outbox test calls this again with a
		// closed port.
		account(Integer.parseInt(accounts.getProperty("port")));
	}

	@After
	public void close() throws Exception {
		server.close();
		resetClient();
	}

	/** The registration data of the device, as the core stores it: the setting that points it at the local host. */
	private void account(int port) {
		// server_jid comes from the new server object, so messages the client sends go to that
		// object's account.
		AppCore.prefs.edit().putString("deviceid", "dev-1").putInt("regstatus", 1)
				.putString("xmpp_host", accounts.getProperty("host")).putString("xmpp_domain", accounts.getProperty("domain"))
				.putInt("xmpp_port", port).putString("xmpp_username", accounts.getProperty("device.user"))
				.putString("xmpp_password", accounts.getProperty("device.password")).putString("server_jid", server.jid()).commit();
		// The core reads these prefs only when restoreSession runs, so this must follow the
		// commit.
		AppCore.AppState.core.restoreSession();
	}

	/** One client per process: each test starts with a new one and no connection. */
	private static void resetClient() throws Exception {
		// A live connection is disconnected; one that never connected is shut down at once. The
		// static field is then cleared either way.
		if (XmppMessageHandler.connection != null) {
			if (XmppMessageHandler.connection.isConnected()) {
				XmppMessageHandler.connection.disconnect();
			} else {
				XmppMessageHandler.connection.instantShutdown();
			}
			XmppMessageHandler.connection = null;
		}
		// The client is a per-process singleton kept in a private static field.
		Field f = XmppClient.class.getDeclaredField("instance");
		f.setAccessible(true);
		XmppClient client = (XmppClient) f.get(null);
		if (client != null) {
			// The client's worker executor is stopped so that queued tasks from the last test
			// cannot run, and the singleton is cleared so that getInstance builds a new client.
			Field w = XmppClient.class.getDeclaredField("worker");
			w.setAccessible(true);
			((ExecutorService) w.get(client)).shutdownNow();
			f.set(null, null);
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for up to 15000 ms, idling the main looper between checks so that
		// posted work and local broadcasts are delivered.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// A last idle delivers broadcasts posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void connected() throws Exception {
		XmppClient.getInstance(RuntimeEnvironment.getApplication()).connectAsync();
		// Returns once the static connection exists and has logged in.
		waitFor(() -> XmppMessageHandler.connection != null && XmppMessageHandler.connection.isAuthenticated());
	}

	private static List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<>();
		// The receiver stays registered for the rest of the test and adds to the returned list as
		// broadcasts arrive.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	private int pending() {
		Cursor c = db.getPendingMessages();
		int n = c.getCount();
		c.close();
		return n;
	}

	private int deliveryStatus(String uid) {
		// Gives -1 when no chat message has this uid, which waitFor uses to detect arrival.
		Cursor c = db.getDatabase().rawQuery("SELECT MessageDelveryStatus FROM LK_ChatMessage WHERE MessageUID=?", new String[] {uid});
		int status = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	@Test
	public void queuedMessageIsSentToTheServerOnConnect() throws Exception {
		String xml = "<lkkast><mtype>77</mtype><deviceid>dev-1</deviceid></lkkast>";
		// No connected call comes first: sending must queue the XML, connect and deliver it, and
		// the test expects it to reach the server unchanged within 15 s and then leave the outbox.
		AppCore.AppState.core.sendEvent(xml, 77, "USER_OPENED", true, "");
		assertEquals(xml, server.received.poll(15, TimeUnit.SECONDS));
		waitFor(() -> pending() == 0);
	}

	@Test
	public void kastPushedByTheServerIsStoredAndBroadcast() throws Exception {
		connected();
		List<Intent> newMsg = listen("NewMsg");
		server.push(AppServerStandIn.subscription(501, "sports", "Sports"));
		server.push(AppServerStandIn.kast(501, 9001, "Sports day"));
		// Waits first for kast 9001 to be stored, then for both NewMsg broadcasts, one per pushed
		// message.
		waitFor(() -> db.getKastId(9001) != 0);
		// messages are processed as they come, not necessarily in order
		waitFor(() -> newMsg.size() == 2);
		// The two messages may be handled in either order, so the KAST broadcast is chosen by its
		// messagetype.
		Intent kast = "KAST".equals(newMsg.get(0).getStringExtra("messagetype")) ? newMsg.get(0) : newMsg.get(1);
		assertEquals("KAST", kast.getStringExtra("messagetype"));
		assertEquals(501, kast.getLongExtra("serverchannelid", 0));
		assertTrue(db.isSubscribed(501));
		// the device acknowledges the kast to the server (mtype 2)
		String ack;
		// The server may receive other messages first, so polling skips them until the one naming
		// kast 9001 arrives.
		do {
			ack = server.received.poll(15, TimeUnit.SECONDS);
			assertNotNull(ack);
		} while (!ack.contains("<kastid>9001</kastid>"));
		assertTrue(ack.contains("<mtype>2</mtype>"));
	}

	@Test
	public void chatMessagePushedForAThreadLandsInTheChat() throws Exception {
		connected();
		List<Intent> newChat = listen("KAST.CHAT.NEWMSG");
		server.push(AppServerStandIn.chat("dev-2", "u-100", "Hello there"));
		waitFor(() -> deliveryStatus("u-100") != -1);
		Cursor c = db.getDatabase().rawQuery("SELECT PThreadID, MessageContent FROM LK_ChatMessage WHERE MessageUID=?", new String[] {"u-100"});
		c.moveToFirst();
		// The chat from dev-2 is filed in the thread looked up by 5 and "dev-2", which exists only
		// after the push.
		assertEquals(db.getThreadId(5, "dev-2"), c.getLong(0));
		assertEquals("Hello there", c.getString(1));
		c.close();
		waitFor(() -> newChat.size() == 1);
		assertEquals("dev-2", newChat.get(0).getStringExtra("ctid"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted for the new chat.
		waitFor(() -> shadowOf(nm).size() == 1);
	}

	@Test
	public void acksMarkTheMessageSentThenDelivered() throws Exception {
		// The thread and the message with uid u-200 exist before connecting, so the acks have a
		// row to update.
		long thread = db.createThread(0, 0, "dev-2", 5);
		db.insertMessage(thread, "Hi", 0, 0, 0, "u-200", 0, "", "", "", "", "", 0, "", "");
		connected();
		List<Intent> status = listen("KAST.CHAT.MSG_STAT");
		String xml = "<lkkast><mtype>26</mtype><ctid>dev-2</ctid><cmc>Hi</cmc><cmuid>u-200</cmuid></lkkast>";
		AppCore.AppState.core.sendCommand(xml, 26, "u-200", true, "dev-2");
		assertEquals(xml, server.received.poll(15, TimeUnit.SECONDS));
		// sent, and the XMPP server's ack: status 1
		waitFor(() -> deliveryStatus("u-200") == 1 && !status.isEmpty());
		assertEquals(1, status.get(0).getIntExtra("status", -1));
		// the app's server hands the message back as delivered: status 2
		server.push(AppServerStandIn.chat("dev-2", "u-200", "Hi"));
		waitFor(() -> deliveryStatus("u-200") == 2);
		waitFor(() -> status.get(status.size() - 1).getIntExtra("status", -1) == 2);
	}

	/** A voted poll whose results the server publishes on its PubSub node: its page fetches them and shows the counts. */
	@Test
	public void pollPageShowsTheResultsPublishedOnItsNode() throws Exception {
		connected();
		// The results are published before the poll arrives, so the node already holds them when
		// the page fetches.
		server.publish("poll-9201", "<lkkast xmlns='urn:lkkast'><msgtype>POLL_RESULT</msgtype><kastid>9201</kastid><optioncount1>4</optioncount1>"
				+ "<optioncount2>7</optioncount2></lkkast>");
		// These pushes go straight to processMessage rather than through the host, so they are
		// handled at once.
		KastFixtures.push(AppServerStandIn.subscription(503, "polls", "Polls"));
		KastFixtures.push("<lkkast><msgtype>POLL_NEW</msgtype><channelid>503</channelid><kastid>9201</kastid><question>Lunch?</question><option1>Rice</option1>"
				+ "<option2>Soup</option2><isparticipated>1</isparticipated><pollnode>poll-9201</pollnode><pollnodehost>localhost</pollnodehost></lkkast>");
		try {
			KastActivity page = KastFixtures.open(KastActivity.class, new Intent(RuntimeEnvironment.getApplication(), KastActivity.class)
					.putExtra("requestFrom", "Inbox").putExtra("kastID", db.getKastId(9201)));
			ViewGroup poll = page.getWindow().getDecorView().findViewWithTag("poll");
			// The second child of the view tagged poll must show option 2 with its published count
			// of 7.
			waitFor(() -> ((TextView) poll.getChildAt(1)).getText().toString().equals("Soup — 7"));
		} finally {
			KastFixtures.closeAll();
		}
	}

	@Test
	public void messageStaysInTheOutboxWhileTheServerIsUnreachable() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port; closing the socket leaves a port with nothing
		// listening on it.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		account(closedPort);
		AppCore.AppState.core.sendXml("<lkkast><mtype>39</mtype></lkkast>", 39, "FilterRequest1", false, "");
		// A connection object appears as the client tries to connect; the second's wait gives that
		// attempt time to fail.
		waitFor(() -> XmppMessageHandler.connection != null);
		Thread.sleep(1000);
		assertEquals(false, XmppMessageHandler.connection.isConnected());
		// The message stays in the outbox with its UID and the server's JID, and the server
		// receives nothing.
		Cursor c = db.getPendingMessages();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("FilterRequest1", c.getString(c.getColumnIndex("UID")));
		assertEquals(server.jid(), c.getString(c.getColumnIndex("ToJID")));
		c.close();
		assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
	}
}
