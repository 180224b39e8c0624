/*
 * Robolectric test that drives one kast row's bookmark and delete buttons and checks the stored
 * flags, the bookmark query and the row's label.
 */
package adapter;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A kast row's bookmark and delete buttons. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDeleteTest {
	@Test
	public void rowBookmarksThenDeletesItsKast() {
		// Sets up a registered user and a deletable kast 9001 titled Sports day in channel 501.
		KastFixtures.registered();
		KastFixtures.deletableKast(501, 9001, "Sports day");
		ChannelDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication());
		KastAdapter adapter = new KastAdapter(RuntimeEnvironment.getApplication(),
				KastAdapter.read(db.queryChannel(db.getChannelIdByServerId(501))), 0, "", false, false);
		View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));

		row.findViewById(R.id.kastitem_bookmark).performClick();
		// Runs the work the clicks posted to the main looper before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, KastFixtures.number("SELECT IsBookMarked FROM LK_Kast WHERE KastServerID=9001"));
		// The bookmarked kast now shows up in the bookmark query.
		assertEquals(1, KastAdapter.read(db.queryBookmarks()).size());

		row.findViewById(R.id.kastitem_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, KastFixtures.number("SELECT IsDeleted FROM LK_Kast WHERE KastServerID=9001"));
		// The row's own label switches to the deleted text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deleted),
				((TextView) row.findViewById(R.id.kastitem_delete_label)).getText().toString());
		// Deleted kasts drop out of the channel query.
		assertEquals(0, KastAdapter.read(db.queryChannel(db.getChannelIdByServerId(501))).size());
	}
}
