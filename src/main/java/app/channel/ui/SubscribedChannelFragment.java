/*
 * Shows the user's subscribed channels of one type from the local ChannelDatabase in a ListView,
 * optionally followed by chat threads, and routes a tapped row to a screen chosen by its type.
 * buildChannelList reads the cursors into ChannelInfo rows and filters them by searchQuery while
 * searchActive is set; setupListView builds the adapter from that list, and refreshAdapter later
 * rebuilds it in place. submitSearch and clearSearch set searchQuery and searchActive before
 * refreshing. Local broadcast receivers are registered in onCreate and removed in onDestroy.
 * Returns from screens started with request code 26, and the application's needsRefresh flag
 * checked in onResume, both trigger refreshAdapter.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.ChannelListAdapter2;
import app.channel.callbacks.ChannelHostListener;
import app.channel.model.ChannelData;
import app.channel.model.ChannelInfo;
import app.channel.model.ChannelThreadItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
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
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.KastLoader;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribedChannelFragment extends Fragment {

    /**
     * Set in onAttach only when the hosting context implements ChannelHostListener; otherwise it
     * stays null.
     */
    public ChannelHostListener listener;
    /**
     * True only after a non-empty query is submitted. buildChannelList sets it back to false
     * whenever searchQuery is empty. It decides whether channel rows are filtered by name and
     * which thread query runs.
     */
    public boolean searchActive = false;
    View rootView;
    /**
     * Read from the fragment arguments in onCreateView and passed to getSubscribedChannels. A
     * value of 0 also lets chat threads join the list.
     */
    int channelType = 0;
    /**
     * Holds the last submitted search text; an empty string means no filtering.
     */
    String searchQuery = "";
    Handler handler = null;
    long timeStampFirst = 0;
    long timeStampSecond = 0;
    /**
     * Created in onCreate and reused by every list rebuild.
     */
    private ChannelDatabase database;
    private ChannelListAdapter2 adapter;
    private ListView listView;
    /**
     * Both receivers are built with a reference to this fragment, registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver chatMessageReceiver = new ChatMessageReceiver(this);
    private BroadcastReceiver chatStatusReceiver = new ChatStatusReceiver(this);

    /**
     * Must run after onCreateView, because the empty view comes from rootView. The list itself is
     * looked up through the activity, so the fragment's layout must already be in the activity's
     * view tree. The adapter created here is the one that refreshAdapter and openChannel use
     * later.
     */
    public void setupListView() {
        adapter = new ChannelListAdapter2(getActivity(), buildChannelList());
        listView = (ListView) getActivity().findViewById(R.id.fsc_subchnlList);
        listView.setAdapter(adapter);
        // The placeholder appears whenever buildChannelList returns no rows, including when a
        // search matches nothing.
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        ((IconTextView) rootView.findViewById(R.id.empty)).setText(getString(R.string.no_content) + "");
        listView.setOnScrollListener(new ScrollListener(this));
        // The plain click listener is an inner class, so it can call startActivityForResult on
        // this fragment directly. openChannel also ends up here through performItemClick.
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    /**
     * Closes the search bar, empties the query and the text field, hides the keyboard and rebuilds
     * the list.
     */
    public void clearSearch() {

        // Passes false because the keyboard is hidden below, using the root view's window token.
        toggleSearchBar(false);

        searchQuery = "";
        ((EditText) rootView.findViewById(R.id.home_search_txt)).setText("");

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // Runs with an empty query, so buildChannelList clears searchActive and shows every row
        // again.
        refreshAdapter();
    }

    /**
     * Lets callers close search only when a query is in force; otherwise the list and the bar are
     * left as they are.
     */
    public void closeSearchIfActive() {

        if (searchActive) {
            clearSearch();
        }
    }

    /**
     * Rebuilds every row from the database on each call. The adapter must already exist, so this
     * can only run after setupListView.
     */
    public void refreshAdapter() {
        adapter.updateItems(buildChannelList());
    }

    /**
     * Called from onCreateView once rootView is inflated. The field is cleared before the text
     * watcher is attached, so the watcher never sees that reset.
     */
    void initSearchViews() {
        ((EditText) rootView.findViewById(R.id.home_search_txt)).setText("");
        rootView.findViewById(R.id.home_search_btn).setOnClickListener(new SearchButtonListener(this));
        rootView.findViewById(R.id.clearBtn).setOnClickListener(new ClearSearchListener(this));
        ((EditText) rootView.findViewById(R.id.home_search_txt)).setOnEditorActionListener(new EditorActionHandler(this));
        ((EditText) rootView.findViewById(R.id.home_search_txt)).addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the first point at which both rootView and the activity's view tree are
        // available to setupListView.
        setupListView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every startActivityForResult in this file uses 26, so returning from any of those
        // screens reloads the list; other request codes are ignored.
        if (requestCode == 26) {
            refreshAdapter();
        }
    }

    @Override
    public void onAttach(Context c) {

        super.onAttach(c);

        if (c instanceof ChannelHostListener) {
            listener = (ChannelHostListener) c;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the first buildChannelList call, which happens in onActivityCreated.
        database = new ChannelDatabase(getActivity());

        // Register to receive messages.
        IntentFilter messageFilter = new IntentFilter("NewMsg");
        // The same receiver is registered for three actions; the single unregisterReceiver call in
        // onDestroy removes all three registrations.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatMessageReceiver, messageFilter);

        // Receiver for chat delete brodcast
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatMessageReceiver, new IntentFilter("DELETE_REQUEST"));

        // Register for unread count updates broadcast
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatMessageReceiver, new IntentFilter("UPDATE_COUNT"));


        // Update Chat Message Status
        if(AppSettings.chatFlag == 0 || AppSettings.threadFlag == 0) {
            // The status receiver is registered only when either settings flag is 0, and onDestroy
            // tests the same condition before unregistering it.
            IntentFilter filter1 = new IntentFilter("KAST.CHAT.NEWMSG");
            IntentFilter filter2 = new IntentFilter("KAST.CHAT.MSG_STAT");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatStatusReceiver, filter1);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatStatusReceiver, filter2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_subscribed_channel, container, false);
        initSearchViews();
        // getArguments() must not be null here. A missing key gives 0, which also makes
        // buildChannelList append chat threads.
        channelType = getArguments().getInt("channelType", 0);

        ViewUtils.applyIconStyle(rootView.findViewById(R.id.clearBtn));
        ViewUtils.applyIconStyle(rootView.findViewById(R.id.home_search_btn));
        ViewUtils.applyRoundedBackground(rootView.findViewById(R.id.home_search_view), 10);
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Unregister the receivers.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chatMessageReceiver);

        if(AppSettings.chatFlag == 0 || AppSettings.threadFlag == 0) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chatStatusReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The host must be a HomeActivity or a GalleryHomeActivity: the first cast is tried, and a
        // ClassCastException falls back to the second.
        try {
            ((HomeActivity) getActivity()).currentFragment = "SubscribedChannel";
            ((HomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
        } catch (ClassCastException cce) {
            ((GalleryHomeActivity) getActivity()).currentFragment = "SubscribedChannel";
            ((GalleryHomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
        }

        // needsRefresh is an application-wide flag. It is reset to 0 before reloading, so one
        // raise of the flag causes one reload rather than one on every resume.
        if (((LKApp) getActivity().getApplicationContext()).needsRefresh == 1) {
            ((LKApp) getActivity().getApplicationContext()).needsRefresh = 0;
            refreshAdapter();
        }
    }

    /**
     * Returns channel rows first, in cursor order, then thread rows when they are allowed. Both
     * cursors are closed before it returns. It reads searchQuery and writes only searchActive,
     * setting it to false when the query is empty.
     */
    ArrayList<ChannelInfo> buildChannelList() {

        ArrayList<ChannelInfo> infoList = new ArrayList<ChannelInfo>();

        // An empty query always turns filtering off, even if searchActive was left set.
        if (searchQuery.isEmpty()) {
            searchActive = false;
        }

        Cursor c = database.getSubscribedChannels(channelType);

        // For an empty result moveToFirst returns false, so no channel rows are added, and the
        // cursor is still closed below.
        if (c.moveToFirst()) {

            do {

                // If any column read with getColumnIndexOrThrow is missing, this throws
                // IllegalArgumentException and the list is not built.
                ChannelData data = new ChannelData(

                        c.getInt(c.getColumnIndexOrThrow("_id")),
                        c.getLong(c.getColumnIndexOrThrow("ChannelServerID")),
                        c.getString(c.getColumnIndexOrThrow("ChannelName")),
                        c.getString(c.getColumnIndexOrThrow("ChannelHandle")),
                        c.getString(c.getColumnIndexOrThrow("ChannelCategory")),
                        c.getInt(c.getColumnIndexOrThrow("ChannelType")),
                        c.getInt(c.getColumnIndexOrThrow("MessageContentType")),
                        c.getString(c.getColumnIndexOrThrow("MessageContent")),
                        c.getInt(c.getColumnIndexOrThrow("IsMyMsg")),
                        c.getInt(c.getColumnIndexOrThrow("MessageDelveryStatus")),
                        c.getString(c.getColumnIndexOrThrow("MsgFromName")),
                        c.getInt(c.getColumnIndexOrThrow("ChatUnreadCount")),
                        c.getInt(c.getColumnIndexOrThrow("UnReadCount")),
                        c.getInt(c.getColumnIndexOrThrow("IsEnabledNotification")),
                        c.getInt(c.getColumnIndexOrThrow("ApprovalStatus")),
                        c.getInt(c.getColumnIndexOrThrow("AuthorType")),
                        c.getInt(c.getColumnIndexOrThrow("SubscriberAuthorType")),
                        c.getInt(c.getColumnIndexOrThrow("LastMsgContType")),
                        c.getInt(c.getColumnIndexOrThrow("IsParticipated")),
                        c.getInt(c.getColumnIndexOrThrow("IsPollClosed")),
                        c.getInt(c.getColumnIndexOrThrow("HasNewUpdate")),
                        c.getInt(c.getColumnIndexOrThrow("IsApprovalReceipt")),
                        parseUtcDate(c.getString(c.getColumnIndexOrThrow("LastMsgReceivedOn"))),
                        c.getString(c.getColumnIndexOrThrow("ChannelLogo")),
                        c.getInt(c.getColumnIndexOrThrow("IsLastMsgRead")),
                        c.getInt(c.getColumnIndexOrThrow("IsAgreedToShareMobileNo")),
                        c.getInt(c.getColumnIndexOrThrow("IsMVR")),
                        c.getInt(c.getColumnIndexOrThrow("IsAgreedToShareLocation")),
                        c.getInt(c.getColumnIndexOrThrow("isLocationReq")),
                        c.getString(c.getColumnIndexOrThrow("LastMsgTitle")),
                        c.getString(c.getColumnIndexOrThrow("AccountHandle")),
                        c.getInt(c.getColumnIndexOrThrow("SubscApprovalStatus")),
                        c.getInt(c.getColumnIndex("iSLastChatRead")),
                        parseUtcDate(c.getString(c.getColumnIndexOrThrow("KastDate"))),
                        parseUtcDate(c.getString(c.getColumnIndexOrThrow("ChatDate"))),
                        c.getString(c.getColumnIndexOrThrow("ChannelDesc")),
                        c.getInt(c.getColumnIndexOrThrow("ChannelCategoryServerID")),
                        c.getInt(c.getColumnIndexOrThrow("CategoryWeight")));

                ChannelInfo info = new ChannelInfo(data);
                // Only a stored value of exactly 1 counts as approved; 0, 2 or any other value
                // gives false.
                info.subscriptionApproved = c.getInt(c.getColumnIndex("SubscApprovalStatus")) == 1 ? true : false;

                if (searchActive) {

                    // Pattern.quote makes the query a literal substring, so characters such as '.'
                    // or '+' match only themselves. With CASE_INSENSITIVE, a query of "sp" keeps a
                    // channel named "Sports Club".
                    Pattern p = Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(info.channel.name);

                    if (m.find()) {
                        infoList.add(info);
                    }
                } else
                    infoList.add(info);

            } while (c.moveToNext());
        }

        c.close();

        // Threads are appended for the default type 0, or for any type when either settings flag
        // is 0.
        if (channelType == 0 || AppSettings.chatFlag == 0 || AppSettings.threadFlag == 0) {
            // load chat threads
            Cursor threadCursor = null;

            // While a search is active the database filters the threads, whereas the channel rows
            // above are filtered in memory.
            if (searchActive) {
                threadCursor = database.searchChatThreads(searchQuery);
            } else {
                threadCursor = database.getChatThreads();
            }


            if (threadCursor.moveToFirst()) {

                String maskedMobileNo;

                do {

                    // ThreadCreatorNo must not be null here, because its length is read. A
                    // one-to-one status of 1 or 2 also shows the number unmasked.
                    if (threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus")) == 2 ||
                            threadCursor.getInt(threadCursor.getColumnIndex("ChatThreadOneToOneStatus")) == 1
                            || threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo")).length() < 6) {
                        maskedMobileNo = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo"));
                    } else {
                        String mobileNo = threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorNo"));
                        // Keeps the first 4 and last 2 characters (shorter numbers are shown as stored).
                        // "+911234567890" keeps "+911" and "90" and masks "2345678", giving
                        // "+911XXXXXXX90".
                        String toReplace = mobileNo.substring(4, mobileNo.length() - 2);
                        // Inside the middle part only lowercase letters and digits become X;
                        // uppercase letters, spaces and symbols such as '-' are kept.
                        toReplace = toReplace.replaceAll("[[a-z][0-9]]", "X");
                        maskedMobileNo = mobileNo.substring(0, 4) + toReplace + mobileNo.substring(mobileNo.length() - 2, mobileNo.length());
                    }


                    // Null text columns become empty strings. The literal zeros and the empty
                    // string are passed as they are and are not read from the cursor.
                    ChannelThreadItem itm = new ChannelThreadItem(

                            threadCursor.getInt(threadCursor.getColumnIndex("_id")),
                            threadCursor.getInt(threadCursor.getColumnIndex("UnReadCount")),
                            threadCursor.getInt(threadCursor.getColumnIndex("ThreadType")),
                            threadCursor.getInt(threadCursor.getColumnIndex("MessageContentType")),
                            threadCursor.getString(threadCursor.getColumnIndex("CreatedDate")) == null ? "" : threadCursor.getString(threadCursor.getColumnIndex("CreatedDate")),
                            threadCursor.getString(threadCursor.getColumnIndex("MessageContent")) == null ? "" : threadCursor.getString(threadCursor.getColumnIndex("MessageContent")),
                            threadCursor.getString(threadCursor.getColumnIndex("MsgFromName")) == null ? "" : threadCursor.getString(threadCursor.getColumnIndex("MsgFromName")),
                            threadCursor.getInt(threadCursor.getColumnIndex("FromUserType")), 0L,
                            0, 0, "", threadCursor.getString(threadCursor.getColumnIndex("ThreadPhotoURL")), threadCursor.getString(threadCursor.getColumnIndex("ThreadCreatorName")), maskedMobileNo,
                            0L, threadCursor.getString(threadCursor.getColumnIndex("ThreadID")),
                            threadCursor.getInt(threadCursor.getColumnIndex("MessageDelveryStatus")),
                            threadCursor.getInt(threadCursor.getColumnIndex("IsMyMsg")),
                            threadCursor.getInt(threadCursor.getColumnIndex("ChatDeleteType")));

                    // Thread rows are added with no further check, since any search filtering
                    // already happened in searchChatThreads.
                    ChannelInfo info = new ChannelInfo(itm);
                    infoList.add(info);

                } while (threadCursor.moveToNext());
            }

            threadCursor.close();
        }

        return infoList;
    }

    /**
     * Shows the bar and returns true if it is hidden, or hides it and returns false if it is
     * showing. The keyboard is hidden only when hiding the bar, and only if hideKeyboard is true.
     */
    boolean toggleSearchBar(boolean hideKeyboard) {

        View view = rootView.findViewById(R.id.home_search_view);

        if (view.getVisibility() == View.VISIBLE) {
            slideOutView(view);

            if (hideKeyboard) {
                // hide keyboard
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            return false;
        }

        // Raises the bar to the top of its parent's drawing order, so it draws over the siblings
        // it overlaps.
        view.bringToFront();
        view.setVisibility(View.VISIBLE);

        slideInView(view);
        ((EditText) rootView.findViewById(R.id.home_search_txt)).requestFocus();
        return true;
    }

    /**
     * Reads the string as UTC in the pattern below. Null, empty or unparseable input gives null,
     * so the dates passed to ChannelData may be null.
     */
    Date parseUtcDate(String dateStr) {

        if (dateStr != null && !dateStr.isEmpty()) {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {

                inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return inFormat.parse(dateStr);
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Called with the view whose window token is used to hide the keyboard.
     */
    void submitSearch(View view) {

        searchQuery = ((EditText) rootView.findViewById(R.id.home_search_txt)).getText().toString();

        // An empty field leaves all state unchanged: the keyboard stays up and the list is not
        // refreshed.
        if (searchQuery.isEmpty())
            return;

        // Set before refreshAdapter so that buildChannelList filters with the new query.
        searchActive = true;

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        KastLoader loader = new KastLoader(getActivity());
        refreshAdapter();
    }

    /**
     * Starts the view one full height above its place and slides it down over 500 ms. Before the
     * first layout getHeight returns 0, so the view then moves no distance.
     */
    public void slideInView(View view) {
        TranslateAnimation animate;
        animate = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
    }

    public void slideOutView(View view) {
        TranslateAnimation animate;
        animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
        // The view is GONE as soon as the animation starts, so the next toggleSearchBar call
        // treats the bar as hidden.
        view.setVisibility(View.GONE);
    }

    /** A deep link's channel (by handle) opened as a tap on its row would; false when it is not listed. */
    public boolean openChannel(String handle) {
        // Only walks the adapter's current rows, so a channel hidden by an active search is not
        // found; thread rows are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            ChannelInfo info = (ChannelInfo) adapter.getItem(i);
            // performItemClick reaches ItemClickListener.onItemClick, which reads the row from the
            // adapter view and ignores the clicked view, so passing null for the view is
            // acceptable.
            if (!info.isThread && handle.equals(info.channel.handle)) return listView.performItemClick(null, i, adapter.getItemId(i));
        }
        return false;
    }

    /**
     * Thread rows open their own thread, while channel rows branch on their own channel type. Most
     * branches start their screen for result with code 26, so the list reloads when the user
     * returns.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            ChannelInfo info = (ChannelInfo) l.getItemAtPosition(position);

            if (info.isThread) { // chat thread: launch the chat view

                Intent intent = new Intent(getActivity(), KastChatActivity.class);
                // The thread id is widened to long for the pthreadid extra.
                intent.putExtra("pthreadid", (long) info.thread.threadId);
                intent.putExtra("kastid", 0);
                intent.putExtra("title", info.thread.title);
                intent.putExtra("channelid", info.thread.channelId);
                intent.putExtra("titlesub", info.thread.titleSub);
                intent.putExtra("threadtype", info.thread.threadType);
                intent.putExtra("onetoonedestdid", info.thread.oneToOneDestId);
                startActivityForResult(intent, 26);

            } else {

                String title = info.channel.name, subTitle = info.channel.subtitle;
                // The server id is passed only by the type 8, type 3 and default branches; the
                // other branches send the adapter row id as channelid.
                Long chnlId = info.channel.serverChannelId;

                String subTitleToDisplay = info.channel.pageTitle;

                // This local hides the fragment's channelType field: it holds the clicked row's
                // own type, not the type the list was built for.
                int channelType = info.channel.channelType;

                if (channelType == 4 || channelType == 5) {  // channel types 4 and 5 launch the chat view

                    // A separate ChannelDatabase is opened here, hiding the field, and the query
                    // counts the threads stored for this row id.
                    ChannelDatabase database = new ChannelDatabase(getActivity());
                    Cursor c = database.getChannelThreads(id);

                    // With no threads a new chat opens with thread id 0, with one thread that
                    // thread opens by its _id, and with more than one the thread list is shown.
                    if (c.getCount() == 0) {

                        Intent intent = new Intent(getActivity(), KastChatActivity.class);
                        intent.putExtra("pthreadid", 0);
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", title);
                        intent.putExtra("channelid", id);
                        intent.putExtra("titlesub", subTitle);
                        // Channel type 4 is sent as thread type 4, and type 5 as thread type 3.
                        if (channelType == 4) {
                            intent.putExtra("threadtype", 4);
                        } else {
                            //it is channel type 5
                            intent.putExtra("threadtype", 3);
                        }
                        startActivityForResult(intent, 26);

                    } else if (c.getCount() == 1) {

                        c.moveToFirst();
                        Intent intent = new Intent(getActivity(), KastChatActivity.class);
                        intent.putExtra("pthreadid", (long) c.getLong(c.getColumnIndex("_id")));
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", title);
                        intent.putExtra("channelid", id);
                        intent.putExtra("titlesub", subTitle);
                        if (channelType == 4) {
                            intent.putExtra("threadtype", 4);
                        } else {
                            //it is channel type 5
                            intent.putExtra("threadtype", 3);
                        }
                        startActivityForResult(intent, 26);
                    } else {

                        Intent intent = new Intent(getActivity(), ChatThreadList.class);
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", title);
                        intent.putExtra("channelid", id);
                        startActivityForResult(intent, 26);
                    }

                    // Closed only after the intent is built, because the single-thread branch
                    // reads its _id from this cursor.
                    c.close();

                } else if (channelType == 6) {  // if it is a cabinet launch the cabinet view
                    Intent intent;
                    // A resource value of "0" selects CabinetExpandableListView; any other value
                    // selects CabinetListActivity.
                    if (getContext().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                        intent = new Intent(getActivity(), CabinetExpandableListView.class);
                    } else {
                        intent = new Intent(getActivity(), CabinetListActivity.class);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("channelid", id);
                    intent.putExtra("channelHandle", info.channel.handle);
                    startActivityForResult(intent, 26);
                } else if (channelType == 7) {
                    // Both directory screens get the same extras; only the activity class differs,
                    // chosen by whether the enable_new_dir resource is "0".
                    if (getContext().getResources().getString(R.string.enable_new_dir).equals("0")) {
                        Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("channelid", id);
                        intent.putExtra("channelHandle", info.channel.handle);
                        intent.putExtra("channelcategory", info.channel.category);
                        intent.putExtra("channelIconURL", info.channel.logoUrl);
                        intent.putExtra("subscriberAuthType", info.channel.subscriberAuthorType);
                        intent.putExtra("authorType", info.channel.authorType);
                        intent.putExtra("channelType", info.channel.channelType);
                        startActivityForResult(intent, 26);
                    } else {
                        Intent intent = new Intent(getActivity(), DirectoryNewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("channelid", id);
                        intent.putExtra("channelHandle", info.channel.handle);
                        intent.putExtra("channelcategory", info.channel.category);
                        intent.putExtra("channelIconURL", info.channel.logoUrl);
                        intent.putExtra("subscriberAuthType", info.channel.subscriberAuthorType);
                        intent.putExtra("authorType", info.channel.authorType);
                        intent.putExtra("channelType", info.channel.channelType);
                        startActivityForResult(intent, 26);
                    }

                } else if (channelType == 8) {
                    Intent intent = new Intent(getActivity(), WebStoreActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("channelid", chnlId);
                    intent.putExtra("channelHandle", info.channel.handle);
                    // Started without a result, so returning from this screen does not reload the
                    // list.
                    startActivity(intent);
                } else if (channelType == 3) {

                    // Stays in the host activity and swaps in the form gallery fragment, using the
                    // same host fallback as onResume.
                    try {
                        ((HomeActivity) getActivity()).showFragment("FormGalleryFrag", true, id, title, chnlId, subTitleToDisplay);
                    } catch (ClassCastException cce) {
                        ((GalleryHomeActivity) getActivity()).showFragment("FormGalleryFrag", true, id, title, chnlId, subTitleToDisplay);
                    }

                }else if (channelType == 9) {
                    Intent intent = new Intent(getActivity(), ChatBotActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("channelid", id);
                    intent.putExtra("channelHandle", info.channel.handle);
                    intent.putExtra("channelcategory", info.channel.category);
                    intent.putExtra("channelIconURL", info.channel.logoUrl);
                    intent.putExtra("channelType", info.channel.channelType);
                    startActivityForResult(intent, 26);
                } else {

                    // Every type not matched above, including 0, opens the inbox fragment in the
                    // host.
                    try {
                        ((HomeActivity) getActivity()).showFragment("KastInbox", true, id, title, chnlId, subTitleToDisplay);
                    } catch (ClassCastException cce) {
                        ((GalleryHomeActivity) getActivity()).showFragment("KastInbox", true, id, title, chnlId, subTitleToDisplay);
                    }

                }
            }
        }
    }
}
