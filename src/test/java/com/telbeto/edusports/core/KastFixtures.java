package com.telbeto.edusports.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.telbeto.edusports.core.basecore.AppCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.AppServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Kasts and channels for the kast screens' tests, delivered as the server pushes them. */
public final class KastFixtures {
	private KastFixtures() {
	}

	/** Screens opened by a test; closeAll (after each test) ends them so that their receivers go. */
	static final List<ActivityController<?>> opened = new ArrayList<>();

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	public static void closeAll() {
		for (ActivityController<?> screen : opened) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// a screen the test left broken
			}
		}
		opened.clear();
	}

	/** The local bus outlives each test's application: a fresh one drops the receivers of screens earlier tests left open. */
	public static void freshBus() {
		try {
			java.lang.reflect.Field bus = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A registered device, so that pushed messages are taken; the XMPP client starts anew (one per application). */
	public static void registered() {
		try {
			java.lang.reflect.Field instance = XmppClient.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AppCore.prefs.edit().putString("deviceid", "dev-1").putInt("regstatus", 1).commit();
		AppCore.AppState.core.restoreSession();
	}

	/** Handles an lkkast body as the XMPP client does when the server pushes it. */
	public static void push(String xml) {
		XmppClient client = XmppClient.getInstance(RuntimeEnvironment.getApplication());
		client.processMessage(client.parseXml(xml), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A kast the receiver may delete, in a subscribed channel that has older kasts on the server. */
	public static void deletableKast(long channelId, long kastId, String title) {
		push("<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>" + channelId + "</channelid><channelhandle>h" + channelId
				+ "</channelhandle><channelname>Channel " + channelId + "</channelname><loadmorekast>1</loadmorekast></lkkast>");
		push(AppServerStandIn.kast(channelId, kastId, title).replace("</lkkast>", "<candelete>1</candelete><isshareable>1</isshareable></lkkast>"));
	}

	public static long number(String sql, String... args) {
		Cursor c = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}
}
