package app.channel.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.LKApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox footer asks the server for the kasts before the oldest one (mtype 17) and hears the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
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
		Cursor pending = db.getPendingMessages();
		while (pending.moveToNext()) {
			String content = pending.getString(pending.getColumnIndexOrThrow("Content"));
			if (content.contains("<mtype>17</mtype>")) request = content;
		}
		pending.close();
		assertTrue(request, request != null && request.contains("<kastid>9001</kastid>") && request.contains("<channelid>501</channelid>"));

		// the server's answer: no kasts before that one
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("PreviousKastStatus").putExtra("serverchannelid", 501L).putExtra("haskast", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(inbox.prevKastRequested);
	}
}
