/*
 * Posts a comment through a kast's comment sheet and checks the request sent and the refreshed
 * list. Before each test a new server is started and the app's API address pointed at it; after
 * each test the server is stopped and the screens KastFixtures opened are closed. waitFor polls a
 * condition while draining the main looper, so replies that come back to the main thread get
 * handled.
 */
package com.telbeto.edusports.activities;

import android.os.Looper;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment written in a kast's comment sheet is posted to the server and listed. */
@RunWith(RobolectricTestRunner.class)
public class KastCommentsTest {
	ApiServerStandIn server;

	@Before
	public void server() throws Exception {
		server = new ApiServerStandIn(0, null);
		AppSettings.apiUrl = server.url("/mob");
	}

	@After
	public void stop() {
		server.stop();
		KastFixtures.closeAll();
	}

	/**
	 * Checks up to 500 times, 10 ms apart, about five seconds in all, then fails with timed out if
	 * the condition still does not hold.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	@Test
	public void commentIsPostedAndListed() throws Exception {
		server.replies.put("CommentsGetKastComments", "{\"status_value\":1,\"totalRecords\":0,\"data\":[]}");
		UnreadActivity host = KastFixtures.open(UnreadActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), UnreadActivity.class));
		KastCommentsFragment sheet = new KastCommentsFragment(host, "Sports day", 9001, 9001);
		sheet.show(host.getSupportFragmentManager(), "comments");
		// Waiting for the first, empty load to finish keeps the insert at request index 1.
		waitFor(() -> !server.received.isEmpty() && !sheet.loading);

		// The reply is swapped before sending, so the reload after the insert returns the new
		// comment.
		server.replies.put("CommentsGetKastComments", "{\"status_value\":1,\"totalRecords\":1,\"data\":[{\"kastid\":9001,"
				+ "\"commentedby\":\"dev-1\",\"commentcontent\":\"Great match\"}]}");
		sheet.commentText.setText("Great match");
		sheet.sendButton.performClick();
		waitFor(() -> sheet.commentList.getAdapter().getCount() == 1);

		ApiServerStandIn.Received insert = server.received.get(1);
		assertEquals("CommentsInsertKastComments", insert.fields.get("_mob_command"));
		assertTrue(insert.fields.get("MobParam").contains("Great match"));
		assertEquals("Great match", sheet.commentAdapter.getItem(0).content);
		// One comment is shown in the singular.
		assertEquals("1 comment", ((android.widget.TextView) sheet.rootView.findViewById(R.id.commentsCount)).getText().toString());
	}
}
