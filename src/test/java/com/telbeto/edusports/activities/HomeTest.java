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
import com.telbeto.edusports.core.AppServerStandIn;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.KastFixtures;
import com.telbeto.edusports.core.XmppClient;
import com.telbeto.edusports.core.LKApp;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServerStandIn;

/** Home: channel lists from the database, opening a channel by its type, search, refresh; directory tabs; sort. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LKApp.class)
public class HomeTest {
    ChannelDatabase db;
    final List<ActivityController<?>> started = new ArrayList<>();

    /** Started screens are destroyed so their receivers leave the app-wide broadcast manager. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    <T extends android.app.Activity> T start(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        started.add(c);
        return c.get();
    }

    @Before
    public void setUp() {
        AppCore.startupFlag = false;
        AppSettings.layoutType = 1;
        db = new ChannelDatabase(AppCore.AppState);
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        idle();
        return home;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChannelInfo info = (ChannelInfo) list.getAdapter().getItem(i);
            names.add(info.isThread ? info.thread.title : info.channel.name);
        }
        return names;
    }

    int row(ListView list, String name) {
        return names(list).indexOf(name);
    }

    @Test
    public void homeListsSubscribedChannelsAndOpensThemByType() {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(names(list).contains("Documents"));

        int cabinet = row(list, "Documents");
        list.performItemClick(null, cabinet, list.getAdapter().getItemId(cabinet));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CabinetListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(db.getLocalChannelId(106), opened.getLongExtra("channelid", 0));

        int chat = row(list, "Team chat");
        list.performItemClick(null, chat, list.getAdapter().getItemId(chat));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(KastChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("threadtype", 0));

        int inbox = row(list, "Chess club");
        list.performItemClick(null, inbox, list.getAdapter().getItemId(inbox));
        assertEquals("KastInbox", home.currentFragment);
        assertEquals(db.getLocalChannelId(101), HomeActivity.selectedChannelId);
        idle();
        assertEquals(101, home.page().getArguments().getLong("channelserverID"));
        assertEquals("Chess club", ((android.widget.TextView) home.findViewById(R.id.a_h_toolbar_title)).getText().toString());
    }

    HomeActivity home(Intent intent) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    @Test
    public void keptLinkAndNotificationMessageOpenFromHome() {
        Intent opened = shadowOf(home(new Intent().putExtra("pendingLink", "Documents@club"))).getNextStartedActivity();
        assertEquals(CabinetListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(db.getLocalChannelId(106), opened.getLongExtra("channelid", 0));

        AppSettings.layoutType = 4;
        HomeActivity grid = home(new Intent().putExtra("pendingLink", "Chess_club@club"));
        assertEquals("KastInbox", grid.currentFragment);
        assertEquals(db.getLocalChannelId(101), HomeActivity.selectedChannelId);

        opened = shadowOf(home(new Intent().putExtra("pendingLink", "new@club"))).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("new@club", opened.getStringExtra("query"));

        KastFixtures.registered();
        Bundle kast = XmppClient.getInstance(AppCore.AppState).parseXml(AppServerStandIn.kast(101, 5001, "Match today"));
        opened = shadowOf(home(new Intent().putExtra("pendingBundle", kast))).getNextStartedActivity();
        assertEquals(UnreadActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(db.getKastIdByServerId(5001) != 0);
    }

    @Test
    public void permissionAnswerReachesTheFormList() {
        long forms = channel(103, "Site visits", 3);
        HomeActivity home = home(new Intent().putExtra("FragmentToPlace", "FormGalleryFrag").putExtra("channelID", forms)
                .putExtra("channelServerID", 103L).putExtra("channelName", "Site visits"));
        View media = home.findViewById(R.id.newk_mediaparent);
        assertEquals(View.GONE, media.getVisibility());
        shadowOf(AppCore.AppState).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(103, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(View.VISIBLE, media.getVisibility());
    }

    @Test
    public void gridListsChannelsAndSearchFiltersThem() {
        AppSettings.layoutType = 4;
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.list);
        assertEquals(3, grid.getAdapter().getItemCount());

        ((EditText) home.findViewById(R.id.home_search_txt)).setText("chess");
        home.findViewById(R.id.home_search_btn).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersAndRefreshBroadcastUpdatesList() {
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.fsc_subchnlList);
        ((EditText) home.findViewById(R.id.home_search_txt)).setText("doc");
        home.findViewById(R.id.home_search_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        home.findViewById(R.id.clearBtn).performClick();
        assertEquals(3, list.getAdapter().getCount());

        channel(107, "Directory", 7);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("LKAPP.UI.CHANGE"));
        idle();
        assertEquals(4, list.getAdapter().getCount());
    }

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
            for (int i = 0; i < 500 && ChannelSections.featured.isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals(0, new JSONObject(server.received.get(0).fields.get("MobParam")).getInt("listtype"));
            ViewPager pager = search.findViewById(R.id.asc_pager);
            pager.setCurrentItem(1);
            idle();
            View featured = pager.getChildAt(0);
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((ListView) pager.getChildAt(i).findViewById(R.id.f_spc_chnlList)).getAdapter().getCount() > 0) featured = pager.getChildAt(i);
            ListView rows = featured.findViewById(R.id.f_spc_chnlList);
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals(10, ((app.model.SearchResult) rows.getAdapter().getItem(1)).first.id);
        } finally {
            server.stop();
        }
    }

    @Test
    public void galleryHomeShowsTheInvitedSectionAndTheSubscribedList() throws Exception {
        ApiServerStandIn server = new ApiServerStandIn(0, null);
        try {
            AppSettings.apiUrl = server.url("/mob");
            server.replies.put("ChannelGetSpecialChannels", "{\"invited\":[{\"channelid\":7,\"channelname\":\"Art\",\"channelhandle\":\"art@x\"}]}");
            GalleryHomeActivity gallery = start(GalleryHomeActivity.class);
            for (int i = 0; i < 500 && ChannelSections.invited.isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals("Gallery", gallery.currentFragment);
            ListView rows = gallery.findViewById(R.id.f_spc_chnlList);
            assertEquals(1, rows.getAdapter().getCount());

            gallery.onNewIntent(new Intent().putExtra("FragmentToPlace", "SubscribedChannel"));
            idle();
            assertEquals(3, ((ListView) gallery.findViewById(R.id.fsc_subchnlList)).getAdapter().getCount());
        } finally {
            server.stop();
        }
    }

    /** A host of the sort list that records the field chosen. */
    public static class SortHost extends FragmentActivity implements SortFragment.OnSortSelectedListener {
        SortItem chosen;

        @Override
        public void onSortSelected(SortItem selectedItem, int selectedPosition, long id) {
            chosen = selectedItem;
        }
    }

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
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sort).commitNow();
        ListView list = sort.getView().findViewById(R.id.asc_drawerlist);
        assertEquals("Date", ((SortItem) list.getAdapter().getItem(0)).sortFieldName);
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        assertEquals("Size", host.chosen.sortFieldName);
    }
}
