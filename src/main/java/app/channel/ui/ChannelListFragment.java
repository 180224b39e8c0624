/*
 * Shows the locally stored channel list in a RecyclerView, optionally filtered by a name search
 * and split under group headers. loadChannels reads rows from ChannelDatabase and drops
 * non-matching names while searching. rebuildSections then computes header positions from
 * AppSettings.groupMode and pushes the list into ChannelAdapter2, which is wrapped by a
 * SectionAdapter. The list is rebuilt after search changes and whenever an activity started with
 * request code 26 returns. Taps arrive through the ChannelActionListener callbacks, and
 * openChannel routes each channel by its type to a chat, cabinet, directory, store, form or inbox
 * screen. onCreateView must run before any reload, because it creates dbHelper, adapter and
 * sectionAdapter.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.ChannelViewActivity;
import com.telbeto.edusports.activities.ChatBotActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.DirectoryActivity;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.WebStoreActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.KastLoader;

import adapter.ChannelAdapter2;
import adapter.SectionAdapter;
import app.channel.model.ChannelData;
import app.channel.model.ChannelInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelListFragment extends Fragment implements ChannelAdapter2.ChannelActionListener {
    View rootView;
    RecyclerView recyclerView;

    TextView emptyView;
    GridLayoutManager layoutManager;
    ChannelDatabase dbHelper;

    ChannelAdapter2 adapter;
    Handler handler = null;
    long lastClickTime = 0;
    long lastRefreshTime=0;
    SectionAdapter sectionAdapter;
    /**
     * Header positions are indexes into channels and are rebuilt from scratch on each
     * rebuildSections call.
     */
    List<SectionAdapter.SectionHeader> sections;
    /**
     * Latest loaded list; openChannel(String) searches this list, so it reflects the last reload,
     * including any active search filter.
     */
    ArrayList<ChannelInfo> channels;
    /**
     * An empty query means no filter, and loadChannels then also clears searching.
     */
    String searchQuery = "";


    /**
     * Registered in onCreate for three local broadcast actions and unregistered in onDestroy.
     */
    BroadcastReceiver receiver =new ThrottledReceiver(this);

    /**
     * Must run after onCreateView has set rootView and recyclerView, since it looks up the search
     * views and adds a scroll listener to the list. The search text is emptied first so a
     * recreated view starts unfiltered.
     */
    private void setupSearch() {
        ((EditText)this.rootView.findViewById(R.id.home_search_txt)).setText("");
        this.rootView.findViewById(R.id.home_search_btn).setOnClickListener(new ViewClickListener2(this));
        this.rootView.findViewById(R.id.clearBtn).setOnClickListener(new ClearSearchClickListener(this));
        ((EditText) this.rootView.findViewById(R.id.home_search_txt)).setOnEditorActionListener(new SearchEditorActionListener2(this));
        ((EditText) this.rootView.findViewById(R.id.home_search_txt)).addTextChangedListener(new SearchTextWatcher(this));
        ViewUtils.applyRipple(this.rootView.findViewById(R.id.clearBtn));
        ViewUtils.applyRipple(this.rootView.findViewById(R.id.home_search_btn));
        ViewUtils.applyRipple(this.rootView.findViewById(R.id.home_search_view), 10);
        this.recyclerView.addOnScrollListener(new ScrollVisibilityListener(this));
    }
    /**
     * toggleSearch(false) flips the search panel without hiding the keyboard itself; the keyboard
     * is hidden below using the root view's window token instead. Emptying searchQuery before
     * reload makes loadChannels reset searching and return every channel.
     */
    public void clearSearch() {
        toggleSearch(false);
        ((EditText) this.rootView.findViewById(R.id.home_search_txt)).setText("");
        searchQuery = "";
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        reload();
    }
    /**
     * Reloads channels from the database first, so headers and adapter always describe the same
     * list.
     */
    void rebuildSections() {
        sections = new ArrayList<>();
        channels =loadChannels();
        // With groupMode 0, no headers are computed and sectionAdapter keeps the sections it last
        // received (initially the empty array set in onCreateView).
        if(AppSettings.groupMode!=0) {
            // a header is added wherever the grouping value changes from the previous channel
            int prevSection=0;
            int currentSection=0;
            for (int i = 0; i < channels.size(); i++) {
                switch (AppSettings.groupMode) {
                    case 1:
                        currentSection = channels.get(i).channelData.categoryId;
                        // Mode 1 groups by category id, and i == 0 forces a header for the first
                        // channel even when its id is 0. For example, category ids 0,0,3,3,5 give
                        // headers at positions 0, 2 and 4.
                        if (i == 0 || prevSection != currentSection)
                            sections.add(new SectionAdapter.SectionHeader(i, channels.get(i).channelData.category));
                        break;
                    case 2:
                        currentSection = channels.get(i).channelData.channelType;
                        // Mode 2 groups by channel type and has no i == 0 check, so a first
                        // channel of type 0 gets no header. Types outside the cases below change
                        // prevSection but add nothing. For example, types 4,4,9,6 give "GROUP
                        // CHAT" at 0, nothing at 2 and "CABINET" at 3. A change from 1 to 2 adds a
                        // second "BROADCAST" header.
                        if (prevSection != currentSection)
                            switch (channels.get(i).channelData.channelType) {
                                case 8:
                                    sections.add(new SectionAdapter.SectionHeader(i, "BLOG"));
                                    break;
                                case 7:
                                    sections.add(new SectionAdapter.SectionHeader(i, "DIRECTORY"));
                                    break;
                                case 6:
                                    sections.add(new SectionAdapter.SectionHeader(i, "CABINET"));
                                    break;
                                case 5:
                                    sections.add(new SectionAdapter.SectionHeader(i, "ADMIN CHAT"));
                                    break;
                                case 4:
                                    sections.add(new SectionAdapter.SectionHeader(i, "GROUP CHAT"));
                                    break;
                                case 3:
                                    sections.add(new SectionAdapter.SectionHeader(i, "FORMS"));
                                    break;
                                case 1:
                                case 2:
                                    sections.add(new SectionAdapter.SectionHeader(i, "BROADCAST"));
                                    break;
                            }
                        break;
                }
                // Updated for every channel, whether or not a header was added.
                prevSection = currentSection;
            }
            // The array is sized exactly, so toArray fills it and returns it.
            this.sectionArray = new SectionAdapter.SectionHeader[sections.size()];
            this.sectionAdapter.setSections(sections.toArray(sectionArray));
        }
        // Skipping the notify would leave the list showing the previous rows.
        adapter.setChannels(channels);
        adapter.notifyDataSetChanged();
    }
    SectionAdapter.SectionHeader[] sectionArray;
    /**
     * Only acts while a search result is shown; otherwise the panel and list are left as they are.
     */
    public void resetSearchIfActive() {
        if(searching)
        clearSearch();
    }

    public void reload() {
        rebuildSections();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 26 is the request code used for every startActivityForResult in this fragment and its
        // click listener, so returning from any of those screens refreshes counts and order.
        if (requestCode == 26) {
            rebuildSections();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One receiver object is registered for three actions; the single unregisterReceiver in
        // onDestroy removes it from all of them.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,new IntentFilter("NewMsg"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,new IntentFilter("KAST.CHAT.NEWMSG"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,new IntentFilter("CHANNEL_CATEGORY_UPDATE"));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.modern_home_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        // Created here rather than in onCreate, so loadChannels, and therefore any reload, needs
        // the view to have been created first.
        dbHelper = new ChannelDatabase(AppCore.AppState);
        // The app code string from resources selects a per-build background for the fragment root.
        if (getString(R.string.config_appcode).equals("KIBE"))
            rootView.findViewById(R.id.modern_home_fragment).setBackground(getResources().getDrawable(R.drawable.kb));
        else if (getString(R.string.config_appcode).equals("GATE"))
            rootView.findViewById(R.id.modern_home_fragment).setBackgroundColor(Color.parseColor("#595959"));

        layoutManager = null;
        // layoutType maps to column counts: 2 gives 3 columns, 3 gives 2, 4 gives 1 and 5 gives 4.
        // Type 8 applies the same mapping to alternateLayoutType.
        switch (AppSettings.layoutType) {
            case 2:
                layoutManager = new GridLayoutManager(getContext(), 3);
                break;
            case 3:
                layoutManager = new GridLayoutManager(getContext(), 2);
                break;
            case 4:
                layoutManager = new GridLayoutManager(getContext(), 1);
                break;
            case 5:
                layoutManager = new GridLayoutManager(getContext(), 4);
                break;
            case 8:
                switch (AppSettings.alternateLayoutType) {
                    case 2:
                        layoutManager = new GridLayoutManager(getContext(), 3);
                        break;
                    case 3:
                        layoutManager = new GridLayoutManager(getContext(), 2);
                        break;
                    case 4:
                        layoutManager = new GridLayoutManager(getContext(), 1);
                        break;
                    case 5:
                        layoutManager = new GridLayoutManager(getContext(), 4);
                        break;
                }
                break;
        }
        recyclerView.setLayoutManager(layoutManager);
        // The adapter needs an initial list, and rebuildSections below loads the rows again.
        channels= loadChannels();
        adapter =new ChannelAdapter2(getContext(), channels,emptyView, this);
        recyclerView.setAdapter(adapter);
        // SectionAdapter wraps ChannelAdapter2 and replaces it as the RecyclerView's adapter. It
        // gets an empty section array before being attached, so it has sections to work with
        // before the first rebuild.
        sectionAdapter = new SectionAdapter(getContext(), adapter, recyclerView);

        sections = new ArrayList<>();
        SectionAdapter.SectionHeader[] dummy = new SectionAdapter.SectionHeader[sections.size()];
        this.sectionAdapter.setSections(sections.toArray(dummy));
        this.recyclerView.setAdapter(sectionAdapter);
        rebuildSections();
        setupSearch();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host can be HomeActivity or GalleryHomeActivity. A failed cast to the first falls
        // back to the second, and any other host would throw from the catch block.
        try {
            ((HomeActivity) getActivity()).currentFragment = "SubscribedChannel";
            ((HomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
        }
        catch(ClassCastException ex)
        {
            ((GalleryHomeActivity) getActivity()).currentFragment = "SubscribedChannel";
            ((GalleryHomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
        }

        LKApp appState = ((LKApp) getActivity().getApplicationContext());
        // The flag is only cleared here; no reload is triggered by it.
        if (appState.refreshFlag == 1) {
            appState.refreshFlag = 0;
        }
    }

    /**
     * Slides the view up by its own height over 500 ms. Visibility is set to GONE right after the
     * animation starts, not when it ends.
     */
    public void slideOutAndHide(final View view) {
        TranslateAnimation animation = new TranslateAnimation(
                0, 0,
                0, -view.getHeight()
        );
        animation.setDuration(500);
        animation.setFillBefore(true);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
    /**
     * Flips the search panel: a visible panel slides out (optionally hiding the keyboard), and a
     * hidden one is brought to front, shown, slid in and given focus.
     */
    void toggleSearch(boolean hideKeyboard) {

        View homeSearchView = this.rootView.findViewById(R.id.home_search_view);

        if (homeSearchView.getVisibility() == View.VISIBLE) {

            slideOutAndHide(homeSearchView);

            if (hideKeyboard) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(homeSearchView.getWindowToken(), 0);
            }
        }
        else {
            // bringToFront keeps the panel drawn above the list while it slides in.
            homeSearchView.bringToFront();
            homeSearchView.setVisibility(View.VISIBLE);
            slideIn(homeSearchView);

            ((EditText) this.rootView.findViewById(R.id.home_search_txt)).requestFocus();
        }
    }
    public boolean searching = false;
    /**
     * Captures the typed text as the filter and marks the list as searching before reloading.
     * sourceView supplies the window token used to hide the keyboard.
     */
    void performSearch(View sourceView) {
        this.searchQuery = ((EditText) this.rootView.findViewById(R.id.home_search_txt)).getText().toString();
        this.searching = true;

        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sourceView.getWindowToken(), 0);
        new KastLoader(this.getActivity());
        this.reload();


    }
    /**
     * Builds one ChannelInfo per channel row. Columns this query does not provide are filled with
     * 0, empty strings or null dates. An empty searchQuery clears searching here, so callers never
     * filter on an empty string.
     */
    ArrayList<ChannelInfo> loadChannels() {


        ArrayList<ChannelInfo> channels = new ArrayList<>();
        Cursor cursor = this.dbHelper.queryChannels();
        if(this.searchQuery.isEmpty()) this.searching=false;
        // moveToFirst returning false means no rows, and the method then returns an empty list.
        if (cursor.moveToFirst()) {
            do {

                // getColumnIndexOrThrow makes a missing column fail loudly instead of reading
                // index -1.
                ChannelData ch = new ChannelData(
                        cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow("ChannelServerID")),

                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelHandle")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelCategory")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ChannelType")),
                        0,
                        "",
                        0,
                        0,
                        "",

                        cursor.getInt(cursor.getColumnIndexOrThrow("ChatUnreadCount")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("UnReadCount")),
                        0,
                        0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("AuthorType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("SubscriberAuthorType")),


                        0,
                        0,
                        0,
                        0,
                        0,
                        parseDate(cursor.getString(cursor.getColumnIndexOrThrow("LastMsgReceivedOn"))),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelLogo")),
                        0,
                        0,
                        0,
                        0,
                        0,
                        "",
                        "",
                        0,
                        0,
                        parseDate(""),
                        parseDate(""),
                        cursor.getString(cursor.getColumnIndexOrThrow("ChannelDesc")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("ChannelCategoryServerID")),
                         cursor.getInt(cursor.getColumnIndexOrThrow("CategoryWeight"))
                        );


                    ChannelInfo info = new ChannelInfo(ch);
                       // A row counts as subscribed only when IsSubscribed is exactly 1.
                       info.subscribed = cursor.getInt(cursor.getColumnIndex("IsSubscribed")) == 1;

                       if(this.searching) {

                           // Pattern.quote makes the query literal, so characters such as '.' or
                           // '+' are not treated as regex syntax. The match is a case-insensitive
                           // substring test on the channel name; for example, "sport" matches "Edu
                           // SPORTS News".
                           Pattern pattern = Pattern.compile(Pattern.quote(this.searchQuery), Pattern.CASE_INSENSITIVE);
                           Matcher matcher = pattern.matcher(info.channelData.name);

                           if (matcher.find()) {
                               channels.add(info);
                           }
                       }
                       else {
                           channels.add(info);
                       }

            } while (cursor.moveToNext());
        }
        // Closed once after the loop, including when the cursor had no rows.
        cursor.close();
        return channels;

    }
    /**
     * Parses a UTC timestamp in the form yyyy-MM-dd HH:mm:ss. A null, empty or unparseable string
     * yields null, because the parse exception is caught and kDate stays null.
     */
    Date parseDate(String dateStr) {

        if(dateStr==null || dateStr.isEmpty()) return null;

        Date kDate=null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            kDate = format.parse(dateStr);
        } catch (Exception e) {

        }
        return kDate;
    }
    /**
     * Moves the view from one height above into place over 500 ms. The caller must make the view
     * visible first.
     */
    public void slideIn(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                0, 0,
                -view.getHeight(), 0
        );
        animation.setDuration(500);
        animation.setFillBefore(true);
        view.startAnimation(animation);
    }
    @Override
    public void onChannelClick(ChannelInfo ch) {
        // Header rows carry no channel to show.
        if (ch.isHeader) return;

        // Started with startActivity, so returning from the channel page does not trigger the
        // request-code-26 reload.
        Intent intent = new Intent(getActivity(), ChannelViewActivity.class);
        intent.putExtra("channelID", ch.getChannelId());
        intent.putExtra("isSubscribed",ch.subscribed);
        intent.putExtra("approvalstatus", ch.channelData.approvalStatus);
        startActivity(intent);
    }

    @Override
    public void onChannelAction(ChannelInfo ch) {
        // A subscribed channel opens straight away, before the header check. openChannel then
        // handles a header row through its thread branch.
        if (ch.subscribed) {
            openChannel(ch);
            return;

        }
        if (ch.isHeader) return;
        // A channel with a pending subscription also opens directly, keyed by its server id. Only
        // unsubscribed channels without a pending request go to the channel page.
        if (dbHelper.isPendingSubscription(ch.channelData.serverChannelId)) {
            openChannel(ch);
            return;
        }
        Intent intent = new Intent(getActivity(), ChannelViewActivity.class);
        intent.putExtra("isSubscribed",ch.subscribed);
        intent.putExtra("channelID", ch.getChannelId());
        intent.putExtra("approvalstatus", ch.channelData.approvalStatus);
        startActivity(intent);

    }
    /** A deep link's channel (by handle) opened as a tap on it would; false when it is not listed. */
    public boolean openChannel(String handle) {
        // Linear scan that skips header rows, and the first channel with a matching handle wins.
        // handle must not be null, because equals is called on it.
        for (ChannelInfo ch : channels)
            if (!ch.isHeader && handle.equals(ch.channelData.handle)) {
                onChannelAction(ch);
                return true;
            }
        return false;
    }

    /**
     * Routes a channel row to its screen by channelType. A header row instead opens the thread
     * item it carries.
     */
    public void openChannel(ChannelInfo channel) {
        if (!channel.isHeader) {
            String ch_title = channel.channelData.name;
            Long serverChId = channel.channelData.serverChannelId;

            String title_sub = channel.channelData.subtitle;
            String pageTitle = channel.channelData.pageTitle;
            int channelType = channel.channelData.channelType;
            // Chat channels (types 4 and 5) are routed by how many local threads they have. Type 4
            // is sent as threadtype 4, and type 5 as threadtype 3.
            if (channelType == 4 || channelType == 5) {

                // check how many threads this channel has
                Cursor queryThreadsCursor = new ChannelDatabase(getActivity()).queryChatThreads(channel.channelData.channelId);
                if (queryThreadsCursor.getCount() == 0) {

                    Intent intent = new Intent(getActivity(), KastChatActivity.class);
                    intent.putExtra("pthreadid", 0);
                    intent.putExtra("kastid", 0);
                    intent.putExtra("title", ch_title);
                    intent.putExtra("channelid", channel.channelData.channelId);
                    intent.putExtra("titlesub", title_sub);
                    if (channelType == 4)
                        intent.putExtra("threadtype", 4);
                    else
                        intent.putExtra("threadtype", 3);

                    startActivityForResult(intent, 26);
                } else if (queryThreadsCursor.getCount() == 1) {
                    // The cursor must be moved onto its single row before the _ID can be read.
                    queryThreadsCursor.moveToFirst();
                    Intent intent = new Intent(getActivity(), KastChatActivity.class);
                    intent.putExtra("pthreadid", queryThreadsCursor.getLong(queryThreadsCursor.getColumnIndex(BaseColumns._ID)));
                    intent.putExtra("kastid", 0);
                    intent.putExtra("title", ch_title);
                    intent.putExtra("channelid", channel.channelData.channelId);
                    intent.putExtra("titlesub", title_sub);
                    if (channelType == 4)
                        intent.putExtra("threadtype", 4);
                    else
                        intent.putExtra("threadtype", 3);

                    startActivityForResult(intent, 26);
                } else {

                    Intent intent = new Intent(getActivity(), ChatThreadList.class);
                    intent.putExtra("kastid", 0);
                    intent.putExtra("title", ch_title);
                    intent.putExtra("channelid", channel.channelData.channelId);
                    startActivityForResult(intent, 26);
                }
                // Closed after whichever of the three branches ran.
                queryThreadsCursor.close();


            } else if(channelType == 6)
            {



                Intent intent;
                // The resource flag picks the cabinet screen: "0" opens the expandable list, and
                // any other value opens CabinetListActivity.
                if(getContext().getResources().getString(R.string.show_old_cabinet_UI).equals("0")){
                    intent = new Intent(getActivity(), CabinetExpandableListView.class);
                }else{
                    intent = new Intent(getActivity(), CabinetListActivity.class);
                }
                intent.putExtra("title", ch_title);
                intent.putExtra("channelid", channel.channelData.channelId);
                startActivityForResult(intent, 26);
            }
            else if(channelType == 7)
            {

                // Both directory screens receive the same extras; only the target class depends on
                // the enable_new_dir flag.
                if(getContext().getResources().getString(R.string.enable_new_dir).equals("0")){
                    Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                    intent.putExtra("title", ch_title);
                    intent.putExtra("channelid", channel.channelData.channelId);
                    intent.putExtra("channelHandle", channel.channelData.handle);
                    intent.putExtra("channelcategory", channel.channelData.category);
                    intent.putExtra("channelIconURL", channel.channelData.logoUrl);
                    intent.putExtra("subscriberAuthType", channel.channelData.subscriberAuthorType);
                    intent.putExtra("authorType", channel.channelData.authorType);
                    intent.putExtra("channelType", channel.channelData.channelType);
                    startActivityForResult(intent, 26);
                }else{
                    Intent intent = new Intent(getActivity(), DirectoryNewActivity.class);
                    intent.putExtra("title", ch_title);
                    intent.putExtra("channelid", channel.channelData.channelId);
                    intent.putExtra("channelHandle", channel.channelData.handle);
                    intent.putExtra("channelcategory", channel.channelData.category);
                    intent.putExtra("channelIconURL", channel.channelData.logoUrl);
                    intent.putExtra("subscriberAuthType", channel.channelData.subscriberAuthorType);
                    intent.putExtra("authorType", channel.channelData.authorType);
                    intent.putExtra("channelType", channel.channelData.channelType);
                    startActivityForResult(intent, 26);
                }

            }
            else if(channelType == 8)
            {
                // Unlike the other screens, the store gets the server channel id, and it is
                // started without a result, so closing it does not reload the list.
                Intent intent = new Intent(getActivity(), WebStoreActivity.class);
                intent.putExtra("title", ch_title);
                intent.putExtra("channelid", serverChId);
                intent.putExtra("channelHandle", channel.channelData.handle);
                startActivity(intent);
            }
            else if (channelType == 3) {

                // Forms open as a fragment inside the host activity, using the same HomeActivity
                // then GalleryHomeActivity cast fallback.
                try {
                    ((HomeActivity) getActivity()).showFragment("FormGalleryFrag", true, channel.channelData.channelId, ch_title, serverChId.longValue(), pageTitle);
                }
                catch(ClassCastException ex)
                {
                    ((GalleryHomeActivity) getActivity()).showFragment("FormGalleryFrag", true, channel.channelData.channelId, ch_title, serverChId.longValue(), pageTitle);
                }
            }

            else if (channelType == 9) {

                // The chat bot screen is keyed by the local channel id and also receives the
                // channel's handle, category, logo and type.
                Intent intent = new Intent(getActivity(), ChatBotActivity.class);
                intent.putExtra("title", ch_title);
                intent.putExtra("channelid", channel.channelData.channelId);
                intent.putExtra("channelHandle", channel.channelData.handle);
                intent.putExtra("channelcategory", channel.channelData.category);
                intent.putExtra("channelIconURL", channel.channelData.logoUrl);
                intent.putExtra("channelType", channel.channelData.channelType);
                startActivityForResult(intent, 26);
            } else {
                // All remaining types, including 1 and 2, open the KastInbox fragment in the host
                // activity.
                try {
                    ((HomeActivity) getActivity()).showFragment("KastInbox", true, channel.channelData.channelId, ch_title, serverChId.longValue(), pageTitle);
                }
                catch(ClassCastException ex)
                {
                    ((GalleryHomeActivity) getActivity()).showFragment("KastInbox", true, channel.channelData.channelId, ch_title, serverChId.longValue(), pageTitle);
                }
            }
        }
        else
        {
            // The thread id is widened to long, so KastChatActivity reads pthreadid as a long in
            // this branch too.
            Intent intent = new Intent(getActivity(), KastChatActivity.class);
            intent.putExtra("pthreadid", (long)channel.threadItem.threadId);
            intent.putExtra("kastid", 0);
            intent.putExtra("title", channel.threadItem.title);
            intent.putExtra("channelid", channel.threadItem.channelId);
            intent.putExtra("titlesub", channel.threadItem.titleSub);
            intent.putExtra("threadtype", channel.threadItem.threadType);
            intent.putExtra("onetoonedestdid", channel.threadItem.oneToOneDestId);
            startActivityForResult(intent, 26);


        }
    }


}
