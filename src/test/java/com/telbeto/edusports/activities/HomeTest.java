/*
 * Drives the home, search, gallery and sort screens under Robolectric against a channel database
 * that setUp seeds with three subscribed channels of types 1, 6 and 4, then checks lists, started
 * intents and stored rows. Every screen launched through start or home(Intent) is recorded in
 * started, so tearDown can take it down after the test. The main looper is drained after launches,
 * clicks and broadcasts so that posted work has run before each assertion. Tests that reach the
 * network point AppSettings.apiUrl at an ApiServerStandIn, queue replies by command name, poll its
 * received list, and stop it in a finally block.
 */
package com.telbeto.edusports.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.ChannelSections;
import app.channel.model.ChannelInfo;
import app.channel.model.SortItem;
import app.channel.ui.SortFragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServerStandIn;
import standin.AppServerStandIn;

/** Home: channel lists from the database, opening a channel by its type, search, refresh; directory tabs; sort. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Opened anew in each setUp on the shared application state; tests read local ids through it
     * and also write rows directly with getDatabase().
     */
    ChannelDatabase db;
    /**
     * Controllers of the screens a test launches, in launch order; JUnit builds a new test
     * instance per test method, so the list starts empty in each test.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    /** Started screens are destroyed so their receivers leave the app-wide broadcast manager. */
    @After
    public void tearDown() {
        // Pause, stop and destroy are chained in the order the Activity lifecycle requires.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    <T extends android.app.Activity> T start(Class<T> screen) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // already has its views inflated and attached.
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        started.add(c);
        return c.get();
    }

    @Before
    public void setUp() {
        // These static settings outlive a single test in the same JVM, so each test resets them:
        // startupFlag to false, and layout 1, the list layout, rather than layout 4, which the
        // grid tests set.
        AppCore.startupFlag = false;
        AppSettings.layoutType = 1;
        // The tests expect the three channels inserted next to make up the whole subscribed list,
        // as the counts of 3 below show.
        db = new ChannelDatabase(AppCore.AppState);
        // Server ids 101, 106 and 104 with types 1, 6 and 4; the routing test shows type 1 opening
        // the inbox fragment in place, type 6 the cabinet list and type 4 the chat screen.
        channel(101, "Chess club", 1);
        channel(106, "Documents", 6);
        channel(104, "Team chat", 4);
    }

    long channel(long serverId, String name, int type) {
        Bundle b = new Bundle();
        b.putLong("serverChannelID", serverId);
        b.putString("channelName", name);
        b.putString("channelHandle", name.replace(' ', '_') + "@club");
        b.putInt("ChannelType", type);
        return db.insertChannel(b, true);
    }

    /**
     * Runs every task already posted to the main looper, so list loads, fragment commits and
     * broadcast receivers have done their work before the caller checks anything.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches HomeActivity and drains the looper once, so work that its startup posted has run
     * before the views are read.
     */
    HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        idle();
        return home;
    }

    /**
     * Reads each adapter row as a ChannelInfo and takes the thread title for thread rows,
     * otherwise the channel name; the order follows the adapter, so an index into this list is a
     * position in the list view.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChannelInfo info = (ChannelInfo) list.getAdapter().getItem(i);
            names.add(info.isThread ? info.thread.title : info.channel.name);
        }
        return names;
    }

    /**
     * Returns the adapter position of the row with that name, or -1 when no row has it.
     */
    int row(ListView list, String name) {
        return names(list).indexOf(name);
    }

    void tap(ListView list, String name) {
        // Clicks the row as a user would, with a null view, its position and its adapter item id,
        // which reaches the list's OnItemClickListener.
        list.performItemClick(null, row(list, name), list.getAdapter().getItemId(row(list, name)));
    }

    /**
     * Type 6 starts CabinetListActivity with the channel's local id, type 4 starts
     * KastChatActivity with threadtype 4, and type 1 starts nothing but swaps in the KastInbox
     * fragment for that channel and sets the toolbar title.
     */
    @Test
    public void homeListsSubscribedChannelsAndOpensThemByType() {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        // One row for each channel seeded in setUp.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(names(list).contains("Documents"));

        int cabinet = row(list, "Documents");
        list.performItemClick(null, cabinet, list.getAdapter().getItemId(cabinet));
        // getNextStartedActivity hands back started intents one at a time in start order, so each
        // check below sees only the intent from the click just made.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CabinetListActivity.class.getName(), opened.getComponent().getClassName());
        // The extra carries the local row id from the database, not the server id 106.
        assertEquals(db.getLocalChannelId(106), opened.getLongExtra("channelid", 0));

        int chat = row(list, "Team chat");
        list.performItemClick(null, chat, list.getAdapter().getItemId(chat));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(KastChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("threadtype", 0));

        int inbox = row(list, "Chess club");
        list.performItemClick(null, inbox, list.getAdapter().getItemId(inbox));
        // currentFragment and the static selectedChannelId change during the click itself, but the
        // fragment's arguments can only be read after the looper has run.
        assertEquals("KastInbox", home.currentFragment);
        assertEquals(db.getLocalChannelId(101), HomeActivity.selectedChannelId);
        idle();
        assertEquals(101, home.page().getArguments().getLong("channelserverID"));
        assertEquals("Chess club", ((android.widget.TextView) home.findViewById(R.id.a_h_toolbar_title)).getText().toString());
    }

    /** Scrolled past its first rows, the subscribed list shows its search bar. */
    @Test
    public void subscribedListShowsItsSearchBarOnceScrolled() {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        // Calls the scroll listener directly with first visible row 2, one visible row and three
        // in total, which describes a list scrolled past its first two rows.
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 1, 3);
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.home_search_view).getVisibility());
    }

    /**
     * Adds channels of types 5, 7, 8, 9 and 3, then checks the screen each row opens and the
     * screen each toolbar button opens, and finally that type 3 and the inbox button switch
     * fragments in place.
     */
    @Test
    public void everyChannelTypeAndToolbarButtonOpensItsScreen() {
        channel(105, "Admins", 5);
        channel(107, "Staff", 7);
        channel(108, "Blog", 8);
        channel(109, "Bot", 9);
        channel(103, "Forms", 3);
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        // channel, screen, its "channelid" (local id; the web store takes the server id)
        Object[][] routes = {{"Admins", KastChatActivity.class, db.getLocalChannelId(105)}, {"Staff", DirectoryNewActivity.class, db.getLocalChannelId(107)},
                {"Blog", WebStoreActivity.class, 108L}, {"Bot", ChatBotActivity.class, db.getLocalChannelId(109)},
                {R.id.ah_search, SearchActivity.class, 0L}, {R.id.ah_unread, UnreadActivity.class, 0L}, {R.id.ah_settings, SettingListActivity.class, 0L}};
        // Integer entries are view ids of toolbar buttons to click; string entries are channel
        // names to tap in the list.
        for (Object[] r : routes) {
            if (r[0] instanceof Integer) home.findViewById((Integer) r[0]).performClick();
            else tap(list, (String) r[0]);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), opened.getComponent().getClassName());
            // The expected ids are written as longs (108L, 0L) so they box to Long and equal the
            // boxed long from getLongExtra; the toolbar screens carry no channelid, so
            // getLongExtra returns its default 0.
            assertEquals(r[2], opened.getLongExtra("channelid", 0));
        }
        // Type 3 changes home's fragment to FormGalleryFrag instead of starting a new screen.
        tap(list, "Forms");
        assertEquals("FormGalleryFrag", home.currentFragment);
        // the inbox button shows the channel's kasts
        idle();
        // The idle before this click lets the form fragment's commit finish first.
        home.findViewById(R.id.ah_inbox).performClick();
        idle();
        assertEquals("KastInbox", home.currentFragment);
        // 103 is the server id of Forms, the last channel tapped, so the inbox shows that channel.
        assertEquals(103, home.page().getArguments().getLong("channelserverID"));
    }

    /**
     * Seeds a kast with a media file, checks that the select button shows the delete bar and its
     * done button hides it, then confirms the channel menu's delete-media dialog and expects the
     * file to be gone.
     */
    @Test
    public void theDeleteBarShowsAndTheChannelMenuDeletesItsMedia() throws Exception {
        long chess = db.getLocalChannelId(101);
        Bundle kast = new Bundle();
        kast.putString("msgtype", "KAST");
        kast.putLong("serverchannelid", 101);
        kast.putLong("serverkastid", 5003);
        kast.putString("title", "Photo");
        db.saveKast(kast, "me");
        // The bundle given to saveKast has no media path, so the row is pointed at a.jpg
        // afterwards by its server id 5003.
        db.getDatabase().execSQL("UPDATE LK_Kast SET MediaPath='a.jpg' WHERE KastServerID=5003");
        // The file sits under files/LK/<local channel id>/, so if Chess club had local id 1 the
        // path would be files/LK/1/a.jpg.
        java.io.File media = new java.io.File(AppCore.AppState.getFilesDir() + "/LK/" + chess + "/a.jpg");
        media.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also proves it was
        // absent before the test.
        assertTrue(media.createNewFile());

        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        tap(list, "Chess club");
        idle();
        home.findViewById(R.id.ah_select).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ah_deletebar).getVisibility());
        home.findViewById(R.id.ah_delete_done).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ah_deletebar).getVisibility());

        // clickMenuItem sends that item to the activity's menu handler; the dialog it shows is
        // then confirmed with its positive button.
        shadowOf(home).clickMenuItem(R.id.menu_item_delete_media);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the confirmation run before the file is checked.
        idle();
        assertTrue(!media.exists());
    }

    /**
     * A new token from the push token listener is stored in the database, and a DELETE_REQUEST
     * broadcast with type 3 makes home finish.
     */
    @Test
    public void aNewPushTokenIsKeptAndTheSessionEndClosesHome() {
        HomeActivity home = home();
        // An anonymous InstanceIdResult hands the listener its token directly.
        home.tokenListener().onSuccess(new com.google.firebase.iid.InstanceIdResult() {
            public String getId() {
                return "id";
            }

            public String getToken() {
                return "token-2";
            }
        });
        assertEquals("token-2", db.getPushToken());
        // LocalBroadcastManager delivers through a handler on the main looper, hence the idle
        // before the check.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("DELETE_REQUEST").putExtra("type", 3));
        idle();
        assertTrue(home.isFinishing());
    }

    /**
     * Starts the search screen against the server, searches for chess, opens the second result in
     * SubscribeActivity, then picks a drawer category and checks the next request carries both the
     * query and that category's id.
     */
    @Test
    public void searchListsTheServersChannelsAndOpensOne() throws Exception {
        ApiServerStandIn server = new ApiServerStandIn(0, null);
        try {
            AppSettings.apiUrl = server.url("/mob");
            // Replies are keyed by the command name the app sends; this one returns two channels,
            // both named with Chess.
            server.replies.put("ChannelSearchChannels", "{\"channels\":[{\"channelid\":5,\"channelname\":\"Chess\",\"channelhandle\":\"chess@club\"},"
                    + "{\"channelid\":6,\"channelname\":\"Chess juniors\",\"channelhandle\":\"juniors@club\"}]}");
            // Gives the subscribed channel category 12, Games, so the drawer has a category whose
            // id the last assertions expect.
            db.getDatabase().execSQL("UPDATE LK_Channel SET ChannelCategoryServerID=12, ChannelCategory='Games' WHERE ChannelServerID=101");
            SearchActivity search = start(SearchActivity.class);
            // the sections and the first page of all channels come first
            for (int i = 0; i < 500 && server.received.size() < 2; i++) Thread.sleep(10);
            // A further short wait gives those replies time to return before the looper is
            // drained.
            Thread.sleep(100);
            idle();
            EditText text = search.findViewById(R.id.asc_searchText);
            text.setText("chess");
            // Fires the search action as the keyboard would, which sends the third request.
            text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            ListView results = search.findViewById(R.id.asc_results);
            // Sleeps and idles by turns, since the results are handed to the main thread before
            // the list fills.
            for (int i = 0; i < 500 && results.getAdapter().getCount() < 2; i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(2, results.getAdapter().getCount());
            // Index 2 is the search request, after the two start-up requests; its MobParam holds
            // the query as a quoted JSON string.
            assertTrue(server.received.get(2).fields.get("MobParam").contains("\"chess\""));
            // Row 1 is Chess juniors, so the started intent carries its server id 6.
            results.performItemClick(null, 1, 0);
            Intent opened = shadowOf(search).getNextStartedActivity();
            assertEquals(SubscribeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(6, opened.getLongExtra("serverChannelID", 0));

            // a category from the drawer searches again within it
            ListView categories = search.findViewById(R.id.asc_drawerlist);
            // Drawer row 1 is expected to be the Games category; picking it repeats the search,
            // and the fourth request, index 3, is parsed as JSON.
            categories.performItemClick(null, 1, categories.getAdapter().getItemId(1));
            for (int i = 0; i < 500 && server.received.size() < 4; i++) Thread.sleep(10);
            JSONObject asked = new JSONObject(server.received.get(3).fields.get("MobParam"));
            assertEquals("chess", asked.getString("query"));
            assertEquals(12, asked.getLong("categoryid"));
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
    }

    /**
     * Like home(), but launches with the given intent so its extras are handled at startup; the
     * controller is still recorded for tearDown.
     */
    HomeActivity home(Intent intent) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /**
     * Opens home five times with pending extras: a cabinet channel's link starts
     * CabinetListActivity, an inbox channel's link in grid layout selects it in place, an unknown
     * handle starts SearchActivity with the handle as query, a kast bundle stores the kast and
     * starts UnreadActivity, and a chat bundle starts KastChatActivity on its thread.
     */
    @Test
    public void keptLinkAndNotificationMessageOpenFromHome() throws Exception {
        // Documents@club is the handle the channel helper built for server id 106.
        Intent opened = shadowOf(home(new Intent().putExtra("pendingLink", "Documents@club"))).getNextStartedActivity();
        assertEquals(CabinetListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(db.getLocalChannelId(106), opened.getLongExtra("channelid", 0));

        // Layout 4 is the grid; a link to the type 1 channel there opens the inbox fragment and
        // sets the selected channel.
        AppSettings.layoutType = 4;
        HomeActivity grid = home(new Intent().putExtra("pendingLink", "Chess_club@club"));
        assertEquals("KastInbox", grid.currentFragment);
        assertEquals(db.getLocalChannelId(101), HomeActivity.selectedChannelId);

        opened = shadowOf(home(new Intent().putExtra("pendingLink", "new@club"))).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("new@club", opened.getStringExtra("query"));

        KastFixtures.registered();
        // parseXml turns the XML that the server would push into the Bundle that the pendingBundle
        // extra carries.
        Bundle kast = XmppClient.getInstance(AppCore.AppState).parseXml(AppServerStandIn.kast(101, 5001, "Match today"));
        opened = shadowOf(home(new Intent().putExtra("pendingBundle", kast))).getNextStartedActivity();
        assertEquals(UnreadActivity.class.getName(), opened.getComponent().getClassName());
        // A nonzero local id shows the kast was saved while it was being opened.
        assertTrue(db.getKastIdByServerId(5001) != 0);

        Bundle chat = XmppClient.getInstance(AppCore.AppState).parseXml(AppServerStandIn.chat("dev-2", "u-9", "Hi"));
        opened = shadowOf(home(new Intent().putExtra("pendingBundle", chat))).getNextStartedActivity();
        assertEquals(KastChatActivity.class.getName(), opened.getComponent().getClassName());
        // The thread is looked up by type 5 and dev-2; the nonzero check keeps a default 0 from a
        // missing extra from passing.
        assertEquals(db.getThreadId(5, "dev-2"), opened.getLongExtra("pthreadid", 0));
        assertTrue(opened.getLongExtra("pthreadid", 0) != 0);
    }

    /**
     * With FormGalleryFrag placed from the intent, the media section starts hidden and shows once
     * the read-storage permission is granted and the answer reaches home with request code 103.
     */
    @Test
    public void permissionAnswerReachesTheFormList() {
        long forms = channel(103, "Site visits", 3);
        HomeActivity home = home(new Intent().putExtra("FragmentToPlace", "FormGalleryFrag").putExtra("channelID", forms)
                .putExtra("channelServerID", 103L).putExtra("channelName", "Site visits"));
        View media = home.findViewById(R.id.newk_mediaparent);
        assertEquals(View.GONE, media.getVisibility());
        // Granting on the shadow first makes later permission checks agree with the result array
        // passed below.
        shadowOf(AppCore.AppState).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(103, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(View.VISIBLE, media.getVisibility());
    }

    /**
     * In grid layout the RecyclerView holds the three channels, and searching for chess leaves
     * only Chess club.
     */
    @Test
    public void gridListsChannelsAndSearchFiltersThem() {
        AppSettings.layoutType = 4;
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.list);
        assertEquals(3, grid.getAdapter().getItemCount());

        ((EditText) home.findViewById(R.id.home_search_txt)).setText("chess");
        home.findViewById(R.id.home_search_btn).performClick();
        // Checked without idling, so the filter is applied within the click itself.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /**
     * Filters the list with doc and clears it back to three rows; after a fourth channel is
     * inserted, a UI change broadcast reloads the list, and after a kast is saved an UPDATE_COUNT
     * broadcast sets the unread badge to 1.
     */
    @Test
    public void searchFiltersAndRefreshBroadcastUpdatesList() {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        ((EditText) home.findViewById(R.id.home_search_txt)).setText("doc");
        home.findViewById(R.id.home_search_btn).performClick();
        // Lowercase doc matches only Documents, so matching ignores case.
        assertEquals(1, list.getAdapter().getCount());
        home.findViewById(R.id.clearBtn).performClick();
        assertEquals(3, list.getAdapter().getCount());

        // Inserted after home has loaded, so it appears only once the broadcast below reloads the
        // list.
        channel(107, "Directory", 7);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("LKAPP.UI.CHANGE"));
        idle();
        assertEquals(4, list.getAdapter().getCount());

        // a new kast: the unread badge counts it
        Bundle kast = new Bundle();
        kast.putString("msgtype", "KAST");
        kast.putLong("serverchannelid", 101);
        kast.putLong("serverkastid", 5002);
        kast.putString("title", "News");
        db.saveKast(kast, "me");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("UPDATE_COUNT"));
        idle();
        // The badge counts the one unread kast just saved in Chess club.
        assertEquals("1", ((android.widget.TextView) home.findViewById(R.id.ah_unread_badge)).getText().toString());
    }

    /**
     * The search screen first asks for special channels with listtype 0; of the four featured
     * channels in the reply, the featured tab lists two, the second being Maths with id 10.
     */
    @Test
    public void directoryTabLoadsAPageFromTheServer() throws Exception {
        ApiServerStandIn server = new ApiServerStandIn(0, null);
        try {
            AppSettings.apiUrl = server.url("/mob");
            server.replies.put("ChannelGetSpecialChannels", "{\"featured\":[{\"channelid\":7,\"channelname\":\"Art\",\"channelhandle\":\"art@x\"},"
                    + "{\"channelid\":8,\"channelname\":\"Music\",\"channelhandle\":\"music@x\"},"
                    + "{\"channelid\":9,\"channelname\":\"Poems\",\"channelhandle\":\"poems@x\"},"
                    + "{\"channelid\":10,\"channelname\":\"Maths\",\"channelhandle\":\"maths@x\"}]}");
            SearchActivity search = start(SearchActivity.class);
            // Waits until the static featured list in ChannelSections is filled, idling so the
            // reply callbacks can run.
            for (int i = 0; i < 500 && ChannelSections.featured.isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            // The first request the server received carries listtype 0 in its MobParam.
            assertEquals(0, new JSONObject(server.received.get(0).fields.get("MobParam")).getInt("listtype"));
            ViewPager pager = search.findViewById(R.id.asc_pager);
            // Tab 1 is selected, and the page whose list has rows is taken, since a ViewPager
            // child's index need not match its tab.
            pager.setCurrentItem(1);
            idle();
            View featured = pager.getChildAt(0);
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((ListView) pager.getChildAt(i).findViewById(R.id.f_spc_chnlList)).getAdapter().getCount() > 0) featured = pager.getChildAt(i);
            ListView rows = featured.findViewById(R.id.f_spc_chnlList);
            // Two rows for four featured channels in the reply; row 1 is Maths, the last channel
            // in the reply.
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals(10, ((app.model.SearchResult) rows.getAdapter().getItem(1)).first.id);
        } finally {
            server.stop();
        }
    }

    /**
     * With an invited section, the gallery home starts on the Gallery fragment with one row; a new
     * intent switches it to SubscribedChannel with the three seeded channels, and the JS settings
     * reply with version 2 makes the app fetch form.js into files/LK/js.
     */
    @Test
    public void galleryHomeShowsTheInvitedSectionAndTheSubscribedList() throws Exception {
        // A temporary directory holding form.js is handed to the server, so the download address
        // below has a file to give.
        java.io.File scripts = java.nio.file.Files.createTempDirectory("js").toFile();
        java.nio.file.Files.write(new java.io.File(scripts, "form.js").toPath(), "var v = 2;".getBytes("UTF-8"));
        ApiServerStandIn server = new ApiServerStandIn(0, scripts);
        try {
            AppSettings.apiUrl = server.url("/mob");
            server.replies.put("ChannelGetSpecialChannels", "{\"invited\":[{\"channelid\":7,\"channelname\":\"Art\",\"channelhandle\":\"art@x\"}]}");
            // The reply gives version 2 and a download address on the same server.
            server.replies.put("AppGetJSSettings", "{\"jssettings\":{\"version\":2,\"downloadurl\":\"" + server.url("/form.js") + "\"}}");
            GalleryHomeActivity gallery = start(GalleryHomeActivity.class);
            for (int i = 0; i < 500 && ChannelSections.invited.isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals("Gallery", gallery.currentFragment);
            ListView rows = gallery.findViewById(R.id.f_spc_chnlList);
            assertEquals(1, rows.getAdapter().getCount());

            // onNewIntent is called directly on the running screen to switch its fragment.
            gallery.onNewIntent(new Intent().putExtra("FragmentToPlace", "SubscribedChannel"));
            idle();
            assertEquals(3, ((ListView) gallery.findViewById(R.id.fsc_subchnlList)).getAdapter().getCount());
            // a newer form script is fetched
            for (int i = 0; i < 500 && !AppCore.AppState.manager.jsDownloaded; i++) Thread.sleep(10);
            // The stored version reads 2.0 though the reply held the integer 2.
            assertEquals("2.0", AppCore.AppState.manager.jsVersion);
            assertTrue(new java.io.File(gallery.getFilesDir(), "LK/js/form.js").exists());
        } finally {
            server.stop();
        }
    }

    /** A host of the sort list that records the field chosen. */
    public static class SortHost extends FragmentActivity implements SortFragment.OnSortSelectedListener {
        /**
         * The last item passed to onSortSelected; null until a row is clicked.
         */
        SortItem chosen;

        @Override
        public void onSortSelected(SortItem selectedItem, int selectedPosition, long id) {
            chosen = selectedItem;
        }
    }

    /**
     * Inserts three sort fields for channel 107 with only Date marked default, then checks that
     * the sort list puts Date first and reports the row clicked; row 2 being Size shows Name and
     * Size follow in insert order.
     */
    @Test
    public void sortListsDefaultFirstAndReportsTheChoice() {
        for (String[] f : new String[][]{{"Name", "0"}, {"Date", "1"}, {"Size", "0"}}) {
            ContentValues v = new ContentValues();
            v.put("ChannelServerID", 107);
            v.put("SortFieldName", f[0]);
            v.put("SortFieldDisplayText", "By " + f[0]);
            v.put("isDefault", Integer.parseInt(f[1]));
            db.getDatabase().insert("LK_SortField", null, v);
        }
        SortHost host = start(SortHost.class);
        SortFragment sort = new SortFragment();
        Bundle args = new Bundle();
        args.putLong("channelid", 107);
        sort.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sort).commitNow();
        ListView list = sort.getView().findViewById(R.id.asc_drawerlist);
        assertEquals("Date", ((SortItem) list.getAdapter().getItem(0)).sortFieldName);
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        assertEquals("Size", host.chosen.sortFieldName);
    }
}
