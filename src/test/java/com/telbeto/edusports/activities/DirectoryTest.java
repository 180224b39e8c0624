/*
 * Robolectric tests for the directory screens, the contacts list and the subscriber list. Before
 * each test the XmppClient singleton is cleared, and three kasts are saved for channel 801. Each
 * kast has a city in its summary, and city is the channel's default sort field. The tests check
 * the order and search results of the lists, the intents started when an entry is tapped, and how
 * the lists behave on return. The subscriber tests read a JSON list from a local server whose URL
 * is stored in the "subscribersurl" preference.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.channel.data.DirectoryRegistry;
import app.channel.model.DirectoryEntry;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServerStandIn;

/** Directory channels (both screens) and the subscriber list. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * Set in directory() before each test; the database, the XMPP client and the screens all use
     * it.
     */
    Context app;
    ChannelDatabase db;
    /**
     * The local id of channel 801; the directory screens take it as "channelid".
     */
    long local;

    /** A directory channel (801) with three people and a default sort by city. */
    @Before
    public void directory() throws Exception {
        // One XMPP client per process: a new one for this test's application and database.
        java.lang.reflect.Field client = com.telbeto.edusports.core.XmppClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        app = RuntimeEnvironment.getApplication();
        db = new ChannelDatabase(app);
        // Titles and cities are paired by index, so the default city sort gives Carol (Aarau), Bob
        // (Bern), Alice (Zurich).
        String[][] people = {{"Carol", "Aarau"}, {"Alice", "Zurich"}, {"Bob", "Bern"}};
        for (int i = 0; i < people.length; i++) {
            Bundle kast = new Bundle();
            kast.putString("msgtype", "KAST");
            kast.putLong("serverchannelid", 801);
            kast.putString("channelname", "Staff");
            kast.putInt("channeltype", 7);
            // Server kast ids come out as 8101, 8102 and 8103 for Carol, Alice and Bob; the tests
            // look up local ids with db.getKastId.
            kast.putLong("serverkastid", 8101 + i);
            kast.putString("title", people[i][0]);
            db.saveKast(kast, "me");
            // The summary is set after saveKast, as a JSON object keyed by the sort field's name.
            db.getDatabase().execSQL("UPDATE LK_Kast SET KastSummary=? WHERE KastServerID=?", new Object[]{"{\"city\":\"" + people[i][1] + "\"}", 8101 + i});
        }
        db.getDatabase().execSQL("INSERT INTO LK_SummaryField (FormID, SummaryFieldName) VALUES (1, 'city')");
        // isDefault 1 makes city the sort the directory opens with.
        db.getDatabase().execSQL("INSERT INTO LK_SortField (ChannelServerID, SortFieldName, SortFieldDisplayText, isDefault) VALUES (801, 'city', 'City', 1)");
        local = db.getLocalChannelId(801);
    }

    /**
     * Reads each adapter item's title in adapter order, so a test can compare the whole visible
     * order in one assert.
     */
    static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((DirectoryEntry) list.getAdapter().getItem(i)).title);
        return titles;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Checks the condition before each 50 ms sleep and idles the main looper between tries,
        // failing with "timed out" once 10 seconds have passed without a match.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theDirectoryListsItsEntriesSortedSearchableAndOpensOne() throws Exception {
        org.robolectric.android.controller.ActivityController<DirectoryNewActivity> controller = Robolectric.buildActivity(
                DirectoryNewActivity.class, new Intent(app, DirectoryNewActivity.class).putExtra("channelid", local).putExtra("title", "Staff")).setup();
        DirectoryNewActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.dir_list);
        // Sorted by the channel's default sort (city) once the entries' details are read.
        waitFor(() -> rows(list).equals(java.util.Arrays.asList("Carol", "Bob", "Alice")));

        EditText search = (EditText) screen.findViewById(R.id.search_txt);
        search.setText("bo");
        // The search runs on the IME search action, not on each typed letter; "bo" matches only
        // Bob.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(java.util.Arrays.asList("Bob"), rows(list));

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(KastActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("DIRECTORY", opened.getStringExtra("requestFrom"));
        // Bob is the third saved person, so the opened kast must be the local id of server kast
        // 8103.
        assertEquals(db.getKastId(8103), opened.getLongExtra("kastID", 0));
        // The registry holds the filtered list, so its first entry is the one just opened.
        assertEquals("Bob", DirectoryRegistry.entries.get(0).title);
        controller.destroy();
    }

    @Test
    public void choosingAnotherSortFieldOrOrderReordersTheDirectory() throws Exception {
        db.getDatabase().execSQL("INSERT INTO LK_SortField (ChannelServerID, SortFieldName, SortFieldDisplayText, isDefault) VALUES (801, 'name', 'Name', 0)");
        org.robolectric.android.controller.ActivityController<DirectoryNewActivity> controller = Robolectric.buildActivity(
                DirectoryNewActivity.class, new Intent(app, DirectoryNewActivity.class).putExtra("channelid", local).putExtra("title", "Staff")).setup();
        DirectoryNewActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.dir_list);
        waitFor(() -> rows(list).equals(java.util.Arrays.asList("Carol", "Bob", "Alice")));
        ListView sorts = (ListView) screen.findViewById(R.id.asc_drawerlist);
        // Picking the second entry of the sort drawer gives alphabetical order by title.
        sorts.performItemClick(null, 1, sorts.getAdapter().getItemId(1));
        waitFor(() -> rows(list).equals(java.util.Arrays.asList("Alice", "Bob", "Carol")));
        ListView order = (ListView) screen.findViewById(R.id.dir_order_list);
        // The second entry of the order list reverses that order, giving Carol, Bob, Alice.
        order.performItemClick(null, 1, 1);
        waitFor(() -> rows(list).equals(java.util.Arrays.asList("Carol", "Bob", "Alice")));
        controller.destroy();
    }

    @Test
    public void theOldDirectoryScreenListsAndOpensEntriesToo() {
        org.robolectric.android.controller.ActivityController<DirectoryActivity> controller = Robolectric.buildActivity(DirectoryActivity.class,
                new Intent(app, DirectoryActivity.class).putExtra("channelid", local).putExtra("title", "Staff").putExtra("channelHandle", "staff@club")).setup();
        DirectoryActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.dir_list);
        // This screen shows the entries alphabetically as soon as it is set up, so no wait is
        // needed.
        assertEquals(java.util.Arrays.asList("Alice", "Bob", "Carol"), rows(list));
        // Position 2 is Carol, the first kast saved, so server kast 8101.
        shadowOf(list).performItemClick(2);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(KastActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(db.getKastId(8101), opened.getLongExtra("kastID", 0));
        // back from the pager after its entries were deleted there: an empty directory
        db.getDatabase().execSQL("UPDATE LK_Kast SET IsDeleted=1");
        // The list is reloaded when a result comes back, so it shows the rows now marked deleted
        // as gone.
        shadowOf(screen).receiveResult(opened, android.app.Activity.RESULT_OK, null);
        assertEquals(0, list.getAdapter().getCount());
        // channel info gets the channel's local id
        screen.findViewById(R.id.a_h_toolbar_title).performClick();
        assertEquals(local, shadowOf(screen).getNextStartedActivity().getLongExtra("channelID", 0));
        controller.destroy();
    }

    @Test
    public void backFromAContactsKastKeepsTheContacts() throws Exception {
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.contentList);
        // The list is filled asynchronously and must reach three entries before a row is tapped.
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(0);
        Intent kast = shadowOf(contacts).getNextStartedActivityForResult().intent;
        assertEquals(KastActivity.class.getName(), kast.getComponent().getClassName());
        shadowOf(contacts).receiveResult(kast, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled return from the kast must leave all three entries in the list.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void theSubscriberListShowsTheServersList() throws Exception {
        File dir = Files.createTempDirectory("subs").toFile();
        // Ann has a mobile and Ben has none; the screen shows a person with a mobile as name,
        // newline, mobile.
        Files.write(new File(dir, "subscribers").toPath(), "[{\"name\":\"Ann\",\"mobile\":\"+41000\"},{\"name\":\"Ben\"}]".getBytes("UTF-8"));
        ApiServerStandIn server = new ApiServerStandIn(0, dir);
        try {
            // The subscriber screen reads its URL from this preference, so it must be committed
            // before the screen opens.
            AppCore.prefs.edit().putString("subscribersurl", server.url("/subscribers")).commit();
            android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // Opening the list goes through a started intent, which the test then uses to build
            // the screen.
            AppCore.AppState.openSubscriberList(host, 801, 0, "Staff");
            Intent started = shadowOf(host).getNextStartedActivity();
            SubscriberListActivity screen = Robolectric.buildActivity(SubscriberListActivity.class, started).setup().get();
            final ListView list = (ListView) screen.findViewById(R.id.subscriber_list);
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("Ann\n+41000", list.getAdapter().getItem(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSearchWhileThePageLoadsAsksForTheSearch() throws Exception {
        File dir = Files.createTempDirectory("subs").toFile();
        Files.write(new File(dir, "subscribers").toPath(), "[{\"name\":\"Ben\"}]".getBytes("UTF-8"));
        ApiServerStandIn server = new ApiServerStandIn(0, dir);
        // a server that takes the first page's request and has not answered it yet
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            AppCore.prefs.edit().putString("subscribersurl", "http://127.0.0.1:" + slow.getLocalPort() + "/subscribers").commit();
            SubscriberListActivity screen = Robolectric.buildActivity(SubscriberListActivity.class,
                    new Intent(app, SubscriberListActivity.class).putExtra("channelid", 801L)).setup().get();
            // Only requests made after this point use the answering server.
            AppCore.prefs.edit().putString("subscribersurl", server.url("/subscribers")).commit();
            EditText field = (EditText) screen.findViewById(R.id.search_txt);
            field.setText("Ben");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            final ListView list = (ListView) screen.findViewById(R.id.subscriber_list);
            // Reaching one row shows the search made its own request instead of waiting on the
            // stuck first page.
            waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("Ben", list.getAdapter().getItem(0));
        } finally {
            server.stop();
            // Closing the socket drops the connection the first request is still waiting on.
            slow.close();
        }
    }
}
