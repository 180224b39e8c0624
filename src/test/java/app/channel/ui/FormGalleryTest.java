/*
 * Drives HomeActivity under Robolectric into the form gallery of one channel, whose rows are
 * seeded directly into the app's SQLite tables. The first test checks the pager and tab wiring and
 * that the stored form body reaches the first page's web view. The second recreates the activity
 * and checks that the channel's draft row is still there exactly once. Both tests use
 * FormsTest.row to build ContentValues, and both idle the main looper after lifecycle steps so
 * that posted work runs.
 */
package app.channel.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static app.channel.ui.FormsTest.row;
import static app.channel.ui.FormsTest.web;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A form channel opened from home: tabs Forms / Submitted, its form on the first. */
@RunWith(RobolectricTestRunner.class)
public class FormGalleryTest {
    @Test
    public void formChannelOpensWithItsTabsAndForm() {
        // The database is opened on the same application the activity uses, so the rows inserted
        // here are the ones the gallery reads.
        SQLiteDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase();
        // The returned row id is the local channel id, passed below as channelID; 900 is the
        // server id that the LK_Form row points to.
        long channel = db.insert("LK_Channel", null, row("ChannelServerID", 900, "ChannelName", "Site visits", "ChannelType", 3,
                "IsSubscribed", 1));
        // All three download status columns are set to 1, as in FormsTest, so the stored
        // HtmlDataBody is shown directly instead of being fetched.
        db.insert("LK_Form", null, row("FormID", 55, "ChannelServerID", 900, "FormName", "Visit", "HtmlDataBody", FormsTest.EDIT,
                "FieldDownloadStatus", 1, "BodyDownloadStatus", 1, "ViewBodyDownloadStatus", 1));
        AppSettings.layoutType = 1;
        // FragmentToPlace picks the fragment, and the same string is later its tag in the fragment
        // manager.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("FragmentToPlace", "FormGalleryFrag")
                        .putExtra("channelID", channel).putExtra("channelServerID", 900L).putExtra("channelName", "Site visits")).create();
        HomeActivity home = controller.get();
        // Only create() has run so far; the remaining lifecycle steps and the idle let the
        // fragment transaction and pager settle before the lookup.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        FormGalleryFragment gallery = (FormGalleryFragment) home.getSupportFragmentManager().findFragmentByTag("FormGalleryFrag");
        TabLayout tabs = gallery.rootView.findViewById(R.id.form_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Forms", tabs.getTabAt(0).getText().toString());
        assertEquals("Submitted", tabs.getTabAt(1).getText().toString());
        // The pager adapter keeps its page fragments, so page 0 can be fetched to read the last
        // data loaded into its web view.
        FormListFragment forms = (FormListFragment) gallery.pagerAdapter.getFragment(0);
        assertEquals(FormsTest.EDIT, web(forms.formView).getLastLoadDataWithBaseURL().data);

        // Selecting the second tab must move the ViewPager to index 1, and the idle lets that
        // change be dispatched.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gallery.viewPager.getCurrentItem());
    }

    @Test
    public void rotationKeepsTheChannelsDrafts() {
        SQLiteDatabase db = new ChannelDatabase(RuntimeEnvironment.getApplication()).getDatabase();
        long channel = db.insert("LK_Channel", null, row("ChannelServerID", 900, "ChannelName", "Site visits", "ChannelType", 3,
                "IsSubscribed", 1));
        // A saved draft row for channel 900, which recreating the activity must neither delete nor
        // duplicate.
        db.insert("LK_FormDraft", null, row("KastServerID", 7, "ChannelServerID", 900, "FormID", 55, "FieldXml", "<fields/>",
                "IsDraft", 1));
        AppSettings.layoutType = 1;
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("FragmentToPlace", "FormGalleryFrag")
                        .putExtra("channelID", channel).putExtra("channelServerID", 900L).putExtra("channelName", "Site visits")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys and rebuilds the activity together with its fragments, the same path
        // a rotation takes.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of exactly one shows that the draft neither vanished nor was written again while
        // the activity was rebuilt.
        assertEquals(1, KastFixtures.number("SELECT COUNT(*) FROM LK_FormDraft WHERE ChannelServerID=900"));
    }
}
