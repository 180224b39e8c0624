/*
 * Shows one channel's cabinet as an expandable tree of folders and files, built from the local
 * channel database and redrawn after searches and syncs. onCreate loads the channel row, registers
 * local broadcast receivers, may show a sync dialog, and then calls loadItems(0). loadItems reads
 * one parent's children and passes each to addItemRow at the top level or to addChildRow deeper
 * down, and both of those call loadItems again for rows that have children, so the tree is filled
 * depth-first. The levelNNode fields hold the newest node at each depth, and every row added while
 * no search is active also goes into allItems. applySearchFilter rebuilds the root from the
 * matching rows, and clearSearch restores the full tree through refreshView.
 */
package com.telbeto.edusports.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.NaturalOrderComparator;
import adapter.ReverseOrderComparator;
import app.intro.form.InviteDialog;

import app.channel.model.ChannelRecord;
import app.common.lib.model.ListItem;
import app.common.lib.model.TreeNode;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ChannelCounter;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.views.TreeListView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity is handed to both comparators below as their source, and naturalCompare is its
 * public comparison of two ListItem names.
 */
public class CabinetExpandableListView extends BaseActivity implements NaturalOrderComparator.Source<ListItem> {

    /**
     * Holds the ItemRowRenderer.ItemRowData values that addItemRow and addChildRow add while
     * searchActive is false. It is the pool that applySearchFilter searches, and clearSearch
     * empties it before the rebuild so rows are not listed twice.
     */
    ArrayList allItems = new ArrayList();
    /**
     * Each field holds the most recent node created at its depth. addChildRow attaches a row of
     * depth n to level(n)Node, so rows must arrive depth-first, with a parent created just before
     * its children.
     */
    TreeNode level1Node,level2Node,level3Node,level4Node,level5Node,level6Node,level7Node,level8Node,level9Node,level10Node,level11Node,level12Node;
    ChannelDatabase database;
    String channelTitle;
    String channelHandle;
    String channelImagePath = "";

    boolean collapseAllowed = true ;
    boolean expandedFlag = false;

    /**
     * isSubscribed, approvalStatus, subscriberDisplayType and authorType are read from the channel
     * row in onCreate and then decide which menu items are visible.
     */
    boolean isSubscribed = false;

    int approvalStatus;
    private int subscriberDisplayType = 0;
    private int authorType = 0;

    /**
     * Keys almost every database query here. onCreate finishes the activity with an error toast
     * when it resolves to 0.
     */
    long channelTid;


    /**
     * Created lazily by showSyncProgress and reused on later calls. It is dismissed when a sync is
     * reported as interrupted and in onDestroy.
     */
    ProgressDialog syncProgressDialog;
    /**
     * rowIndex is the depth passed to addChildRow. Outside a search it is recomputed from each
     * item's path, and during a search addChildRow raises and lowers it. The other two fields are
     * reset for every top-level item.
     */
    int folderRowBudget = 25, folderDepth = 0, rowIndex = 1;
    /**
     * Reset for each top-level pass of loadItems and set as soon as a nested folder is met.
     * addChildRow only recurses into a folder's children while it is true.
     */
    public boolean hasFolders = false;

    long channelId;
    TreeNode rootNode;
    /**
     * isLastRow marks a non-folder row that is last in its parent, and it only matters during a
     * search. searchActive turns true once a search has results and turns false again in
     * clearSearch.
     */
    Boolean isLastRow = false, searchActive = false;
    String lastFolderPath = "";
    int itemCount = 0;
    /**
     * Item names that contain '/' are kept here once each, so that their slashes can be removed
     * from the depth count of the paths that contain them.
     */
    ArrayList<String> folderPaths = new ArrayList<>();

    long lastFolderId = 0;
    String lastFolderName = "";

    /**
     * Accumulator for the recursive resolveDefaultState. Callers set it to 0 before each top-level
     * call.
     */
    int resolvedState = 0;


    ArrayList filteredItems = new ArrayList();
    /**
     * Both are reloaded per channel on every loadItems call. With viewMode 1 the database query
     * does the sorting. With viewMode 0 the rows are sorted in memory, naturally when sortOrder is
     * 1 and in reverse otherwise.
     */
    int viewMode = 0, sortOrder = 1;
    Typeface iconTypeface;


    /**
     * Set to the parent passed to the latest loadItems call, so nested calls overwrite it while an
     * outer call is still running.
     */
    long currentParentId = 0;
    String searchQuery = "";


    /**
     * Each find() takes a run of non-digits followed by a run of digits. For example, "part12b"
     * yields ("part","12"), then ("b",""), and then an empty match at the end.
     */
    final Pattern naturalSortPattern = Pattern.compile("(\\D*)(\\d*)");


    Comparator<ListItem> naturalComparator = new NaturalOrderComparator<>(this);

    Comparator<ListItem> reverseComparator = new ReverseOrderComparator<>(this);


    /**
     * syncReceiver and downloadFailedReceiver are registered in registerReceivers and removed in
     * unregisterReceivers.
     */
    BroadcastReceiver syncReceiver = new ChannelUpdateReceiver(this);
    /**
     * Passed to getChannelRecords. showDeleteMediaDialog sets it to true before the records are
     * fetched again.
     */
    boolean initialLoad = true;
    /** The delete-media dialog's one option, also deleting chat media; it starts checked. */
    boolean multiChoiceChecked = true;

    BroadcastReceiver downloadFailedReceiver = new CabinetDownloadFailedReceiver(this);

    /**
     * Both receivers listen through LocalBroadcastManager, so they only get broadcasts sent inside
     * this app. Each registration here is matched by unregisterReceivers in onDestroy.
     */
    private void registerReceivers(){
        IntentFilter intentFilter = new IntentFilter("CHANNEL.DATA.CABINET.SYNC");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver,intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadFailedReceiver,new IntentFilter("DOWNLOAD_FAILED"));
    }

    /**
     * Shows the network error view when there is no connection. When there is one, it hides that
     * view and the empty-list text.
     */
    private void updateNetworkState() {
        if(!AppCore.instance.utils.isNetworkAvailable()){
            findViewById(R.id.networkError).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.emptyText).setVisibility(View.GONE);
            findViewById(R.id.networkError).setVisibility(View.GONE);
        }
    }


    /**
     * Must run once per registerReceivers. onDestroy calls it before the activity goes away.
     */
    private void unregisterReceivers(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadFailedReceiver);
    }


    /**
     * Rebuilds the whole tree from the database. The root's children are dropped, loadItems(0)
     * fills the root again, and the content of ll_parent is replaced by a fresh TreeListView view
     * over the same root.
     */
    public void refreshView() {

        TreeListView treeViewAdapter = new TreeListView(this);
        treeViewAdapter.setRoot(rootNode);
        // Without this, the rows reloaded below would be appended after the old ones.
        rootNode.clearChildren();

        loadItems(0);
        TreeListView treeListView = new TreeListView(getApplicationContext(), rootNode);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_parent);
        linearLayout.removeAllViews();
        linearLayout.addView(treeListView.getView());

    }


    /**
     * Leaves search mode. searchActive is cleared and allItems emptied before refreshView, so the
     * rebuild collects every row into allItems again exactly once.
     */
    public void clearSearch(){
      findViewById(R.id.emptyText).setVisibility(View.GONE);
      ((EditText)findViewById(R.id.search_txt)).setText("");
      searchActive = false;
      allItems.clear();
      refreshView();
      findViewById(R.id.clear_btn).setVisibility(View.GONE);

    }



    /**
     * Fetches the channel's records for a fixed list of codes and stores them again through
     * saveChannelRecords. A null result skips the save.
     */
    void refreshChannelItems() {
        ArrayList newList = database.getChannelRecords(channelId,"1,2,3,4,7,8,9",initialLoad);
        if (newList != null) {
            // The list is raw, so it is copied into a typed ChannelRecord array for
            // saveChannelRecords.
            ChannelRecord[] itemsArray = (ChannelRecord[]) newList.toArray(new ChannelRecord[newList.size()]);
            database.saveChannelRecords(itemsArray);
        }
    }

    /** Delete-media dialog confirmed: the channel's downloaded media go, its chats' too if checked. */
    void onDialogConfirmed() {
        // The channel's own media are deleted whether or not the chat option was checked.
        database.deleteMedia(channelId);
        if (multiChoiceChecked) {
            // Column 0 is used as the folder id and column 1 as the file name under the app's
            // files directory in LK/Chat. The cursor is closed after the loop.
            Cursor chatMedia = database.getChatMedia(channelId);
            while (chatMedia.moveToNext())
                new java.io.File(getFilesDir() + "/LK/Chat/" + chatMedia.getLong(0) + "/" + chatMedia.getString(1)).delete();
            chatMedia.close();
        }
        // Runs after the deletions, with initialLoad already set to true by showDeleteMediaDialog.
        refreshChannelItems();
    }

    /**
     * Opens GalleryActivity for this channel, passing channelId as the "Channel_ID" extra.
     */
    void openGallery(){
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("Channel_ID",channelId);
        startActivity(intent);
    }


    /**
     * Matches rows against searchQuery without regard to case, first by name and then, if the
     * channel allows it, by description. Rows that match by name come first, and the contains
     * check keeps a row from being listed twice. For example, the query "Lab" matches both "lab
     * report" and "Syllabus".
     */
    public void applySearchFilter() {

        filteredItems.clear();

        // Search rebuilds start their nested rows at depth 1, under the top-level row that
        // addItemRow has just created.
        rowIndex = 1;

        for (int i = 0; i < allItems.size(); i++) {
            if (((ItemRowRenderer.ItemRowData) allItems.get(i)).itemName.toLowerCase().contains(searchQuery.toLowerCase())) {
                filteredItems.add(allItems.get(i));
            }
        }

        // A separate ChannelDatabase instance is used only to ask whether description search is
        // enabled for this channel.
        ChannelDatabase channelDatabase = new ChannelDatabase(this);

        if(channelDatabase.isDescriptionSearchEnabled(channelTid))
        {
            for (int i = 0; i < allItems.size(); i++) {
                if (!filteredItems.contains(allItems.get(i)) && ((ItemRowRenderer.ItemRowData) allItems.get(i)).description.toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredItems.add(allItems.get(i));
                }
            }
        }


        if (filteredItems.size() > 0) {

            findViewById(R.id.emptyText).setVisibility(View.GONE);

            // Set before the rebuild so that addItemRow and addChildRow do not add the displayed
            // results to allItems again.
            searchActive = true;

            TreeListView treeViewAdapter = new TreeListView(this);
            treeViewAdapter.setRoot(rootNode);
            rootNode.clearChildren();

            // Each match becomes a top-level row. A match with children still has them loaded
            // through addItemRow's recursion, in the nested branch of loadItems, with the depth
            // driven by rowIndex.
            for (int i = 0; i < filteredItems.size(); i++) {
                String itemName = ((ItemRowRenderer.ItemRowData) (filteredItems.get(i))).itemName;
                Long remoteId = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).serverId;
                // The local names here differ from the fields they read. Values go to addItemRow
                // by position, and childCount lands in the parameter that addItemRow tests to
                // decide whether to load children.
                Long folderIconLocal = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).childCount;
                Integer itemType = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).itemType;
                String lastUpdatedOn = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).iconUrl;
                Long lastUpdatedTimeStamp = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).fileId;
                Long restricted = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).restricted;

                Integer isFolderIconStored = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).fileType;

                String folderIconUrl = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).itemPath;
                String shortDesc = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).iconUrlLocal;
                Boolean isDownloadable = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).hasFolderIcon;
                Integer hasChildItems = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).fileStatus;

                int defaultState = 0;

                String description = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).description;

                defaultState = ((ItemRowRenderer.ItemRowData) filteredItems.get(i)).defaultState;

                addItemRow(itemName, remoteId, channelTid, folderIconLocal, itemType, lastUpdatedOn, lastUpdatedTimeStamp, restricted, isFolderIconStored, folderIconUrl, isDownloadable, shortDesc, hasChildItems, description, defaultState);
            }

            TreeListView treeListView = new TreeListView(getApplicationContext(), rootNode);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_parent);
            linearLayout.removeAllViews();
            linearLayout.addView(treeListView.getView());
        }
        else {
            // When nothing matches, only the empty text is shown. The tree on screen and
            // searchActive stay as they were.
            findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the inline progress bar and its text.
     */
    void hideProgress(){
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.progresTxt).setVisibility(View.GONE);
    }

    /**
     * Attaches CabinetChannelClickListener to the custom toolbar title, which setupToolbar fills
     * with the channel title.
     */
    public void setupTitleClick() {
        findViewById(R.id.a_h_toolbar_title).setOnClickListener(new CabinetChannelClickListener(this));
    }

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinet_expandable_list_view);

        // The root must exist before loadItems, refreshView or applySearchFilter attach any rows
        // to it.
        this.rootNode = TreeNode.root();

        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        channelTitle = getIntent().getStringExtra("title");
        channelHandle = getIntent().getStringExtra("channelHandle");
        database = new ChannelDatabase(this);

        channelId = getIntent().getLongExtra("channelid",0);
        // Resolved before the check below, because every later query and the receivers depend on a
        // valid channelTid.
        channelTid = database.getChannelTid(channelId);



        // FLAG_SECURE stops screenshots and keeps the window off non-secure displays. It is only
        // applied when the app setting asks for it.
        if(AppSettings.secureScreenFlag==1&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        channelImagePath = database.getChannelImagePath(channelId,true);

        // Returns before the channel cursor is read, before the receivers are registered and
        // before any items are loaded.
        if(channelTid==0)
        {
            AppCore.instance.utils.showToast(getString(R.string.error_went_wrong), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        Cursor channelCur = database.getChannelCursor(channelId);

        // A missing channel row leaves the flags false or 0, so the menu then hides all the
        // subscriber-only items.
        if (channelCur.moveToFirst()) {
            authorType = channelCur.getInt(channelCur.getColumnIndex("AuthorType"));
            isSubscribed = channelCur.getInt(channelCur.getColumnIndex("SubscApprovalStatus"))==1;
            subscriberDisplayType = channelCur.getInt(channelCur.getColumnIndex("ShowSubscriberType"));
            approvalStatus = channelCur.getInt(channelCur.getColumnIndex("SubscApprovalStatus"));
        } else {
            isSubscribed = false;
            subscriberDisplayType = 0;
            authorType = 0;
        }
        channelCur.close();

        // ChannelDatabase is used through its ChannelCounter interface to read the channel's view
        // mode and sort order.
        final ChannelCounter channelCounter = new ChannelDatabase(getApplicationContext());

        viewMode = channelCounter.getViewMode(channelTid);
        sortOrder = channelCounter.getSortOrder(channelTid);

        database.markChannelViewed(channelId);

        setupTitleClick();
        setupToolbar();

        // Runs in this order: receivers, network banner, search listeners, inline progress hidden,
        // sync dialog shown if the stored sync state is nonzero, and then the first load from the
        // root.
        registerReceivers();
        updateNetworkState();
        setupSearchListeners();
        hideProgress();
        showSyncProgress();

        loadItems(0);

        // Logs a user action for this channel using the action code, tid and type stored in the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("actioncode", "001");
        bundle.putLong("actiontid", channelTid);
        bundle.putInt("actionttype", 1);
        new ChannelDatabase(this).logUserAction(bundle);

        // Attaches the tree that loadItems(0) has just built to ll_parent.
        TreeListView treeViewAdapter = new TreeListView(getApplicationContext(), rootNode);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_parent);
        linearLayout.addView(treeViewAdapter.getView());


    }

    /**
     * Share is always hidden. A channel without a subscription hides invite, subscriber list,
     * delete media and gallery. A subscribed channel shows invite only when authorType is 1. It
     * shows the subscriber list when subscriberDisplayType is 1, or when it is 2 and authorType is
     * 1. For example, subscribed with display type 2 and authorType 0 leaves the list hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.sync_menu, menu);

        menu.findItem(R.id.menu_item_share).setVisible(false);


        if (isSubscribed) {

            if (authorType != 1){
                menu.findItem(R.id.menu_item_invite).setVisible(false);
            }

            // Hidden first so that only the two conditions below can make it visible.
            menu.findItem(R.id.menu_item_subscriber_list).setVisible(false);


            if (subscriberDisplayType == 1)
                menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
            else if (subscriberDisplayType == 2 && authorType == 1)
                menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);


        } else {
            menu.findItem(R.id.menu_item_invite).setVisible(false);
            menu.findItem(R.id.menu_item_subscriber_list).setVisible(false);
            menu.findItem(R.id.menu_item_delete_media).setVisible(false);
            menu.findItem(R.id.menu_item_gallery).setVisible(false);
        }



        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismissing a dialog that is still showing before the activity is destroyed avoids leaking
     * its window.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        if(syncProgressDialog!=null&&syncProgressDialog.isShowing())
            syncProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Each case does its work and then falls through to the superclass result, so no item is
     * reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_sync:
                // A manual sync needs a connection. It clears the channel's sync state, creates a
                // sync request and starts it, and then showSyncProgress reads the new state to
                // show the dialog.
                if (AppCore.instance.utils.checkInternet()) {
                    ChannelCounter updatedCounter = new ChannelDatabase(AppCore.instance);
                    updatedCounter.clearSyncState(channelTid);

                    long syncTid = updatedCounter.createSyncRequest(channelTid, 0, 1);
                    updatedCounter.startSync(channelTid, syncTid);
                    showSyncProgress();
                }
                break;


            case R.id.menu_item_channel_info:
                Intent i = new Intent(getApplicationContext(), ChannelViewActivity.class);
                i.putExtra("channelID", channelId);
                i.putExtra("isSubscribed", isSubscribed);
                i.putExtra("approvalstatus",approvalStatus);
                startActivity(i);
                break;


            case R.id.menu_item_subscriber_list:
                AppCore.instance.openSubscriberList(this, channelTid, 0,database.getChannelName(channelTid));
                break;

            case R.id.menu_item_share:
                shareChannel();
                break;

            case R.id.menu_item_invite:
                inviteUsers();
                break;

            case R.id.menu_item_gallery:
                openGallery();
                break;

            case R.id.menu_item_delete_media:
                showDeleteMediaDialog();
                break;

            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * The action bar title is blanked so that only the custom title view shows the channel name,
     * which is the view setupTitleClick makes clickable. Theme colours from ViewUtils are applied
     * to the toolbar, title, search box and buttons.
     */
    void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        ((TextView)findViewById(R.id.a_h_toolbar_title)).setText(channelTitle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarTextColor(toolbar);
        ViewUtils.applyToolbarIconColor(toolbar);

        ViewUtils.applyTextColor(findViewById(R.id.a_h_toolbar_title));
        ViewUtils.applyIconColor(findViewById(R.id.search_btn));
        ViewUtils.applyRoundedBackground(findViewById(R.id.search_view),10);
        ViewUtils.applyIconColor(findViewById(R.id.clear_btn));

        (findViewById(R.id.clear_btn)).setOnClickListener(new CabinetClickListener(this));

        // For two specific app codes, a drawable background is set after the ViewUtils colours, so
        // it takes precedence over them.
        if(getString(R.string.config_appcode).equals("USTR")||getString(R.string.config_appcode).equals("USTE")){
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }

    }



    /**
     * Returns true only when the dialog is shown. A stored state of 4 dismisses any open dialog,
     * shows the interrupted toast and returns false. Any other nonzero state shows the dialog, and
     * 0 leaves everything unchanged and returns false.
     */
    boolean showSyncProgress(){

       int currentSyncState = database.getSyncState(channelTid);

       if(currentSyncState == 4){
           if(syncProgressDialog!=null&&syncProgressDialog.isShowing())
             syncProgressDialog.dismiss();

           AppCore.instance.utils.showToast("Sync has been Interrupted.Do manual Sync.",Toast.LENGTH_SHORT);
           return false;
       }

        if(currentSyncState != 0) {

            if(syncProgressDialog==null)
               syncProgressDialog = new android.app.ProgressDialog(CabinetExpandableListView.this);

            // The dialog cannot be cancelled. Key presses go to CabinetKeyListener instead.
            syncProgressDialog.setCancelable(false);
            syncProgressDialog.setOnKeyListener(new CabinetKeyListener(this));

            syncProgressDialog.setMessage(getString(R.string.sync_text));
            if(syncProgressDialog!=null&&!syncProgressDialog.isShowing())
                syncProgressDialog.show();

            // The empty text is hidden while a sync is running.
            findViewById(R.id.emptyText).setVisibility(View.GONE);

            return true;
        }

        return false;

    }



    /**
     * Clears any old query, then wires the search button and the keyboard action of the search
     * field to their listeners.
     */
    void setupSearchListeners() {

        (((EditText) (findViewById(R.id.search_txt)))).setText("");

        (findViewById(R.id.search_btn)).setOnClickListener(new CabinetClickListener3(this));

        ((EditText) (findViewById(R.id.search_txt))).setOnEditorActionListener(new CabinetSearchActionListener(this));

    }



    /**
     * Sends a plain-text message built from the channel title, the app name and the deep-link
     * prefix followed by the channel handle, through the system chooser.
     */
    void shareChannel() {

        String shareBody = "Have you subscribed to '" + channelTitle + "' channel on " + AppCore.instance.utils.appName + " yet?";
        shareBody += "\n\n" + "Tap here to subscribe " + getString(R.string.config_deeplinkurl)+ channelHandle;

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");

        Intent intent = sharingIntent;
        String title = "Share using";
        // Create intent to show chooser
        Intent chooser = Intent.createChooser(intent, title);

        startActivity(chooser);
    }


    /**
     * Starts the view one height above its place and slides it down into place over 500 ms.
     */
    public void slideToBottom(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                -view.getHeight(),  // fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
    }

    /**
     * Slides the view up by its own height over 500 ms. The visibility is set to GONE right after
     * the animation starts.
     */
    public void slideToTop(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                -view.getHeight());
        animate.setDuration(500);
        animate.setFillBefore(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }


    /**
     * Asks whether to delete the channel's downloaded media, with one option for chat media that
     * starts checked. The option listener, the confirm button and the cancel button each use their
     * own listener class.
     */
    void showDeleteMediaDialog() {

        // Set before the dialog so that the fetch in refreshChannelItems after a confirmation runs
        // with the flag true.
        initialLoad = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);

        builder.setTitle(R.string.delete_media_confirm);

        boolean[] mSelectedItems = {true};
        String[] sections = {getString(R.string.delete_chat_media_confirm)};

        builder.setMultiChoiceItems(sections, mSelectedItems, new CabinetMultiChoiceListener(this));
        builder.setPositiveButton(getString(R.string.delete), new CabinetDialogListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CabinetDismissListener(this));

        builder.create().show();
    }

    /**
     * Does nothing when there is no connection. Otherwise it opens the invite dialog for this
     * channel.
     */
    void inviteUsers(){

        if (!AppCore.instance.utils.checkInternet()) return;

        (new InviteDialog(this,channelTid)).show();
    }

    /**
     * Reads the query from the search field. An empty query returns before the clear button, the
     * keyboard or the filter are touched. The keyboard is hidden through the window token of the
     * view passed in.
     */
    void performSearch(View v){

        searchQuery = (((EditText) (findViewById(R.id.search_txt)))).getText().toString();

        if (searchQuery.isEmpty()) return;

        findViewById(R.id.clear_btn).setVisibility(View.VISIBLE);
        (findViewById(R.id.clear_btn)).setOnClickListener(new CabinetClearClickListener(this));

        InputMethodManager imm = (InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        applySearchFilter();
    }


    /**
     * Loads the direct children of parentId and adds a row for each. Rows with children make
     * addItemRow or addChildRow call this again, so the tree is built depth-first. Parent 0 means
     * the top level.
     */
    void loadItems(long parentId) {

        ChannelCounter channelCounter = new ChannelDatabase(getApplicationContext());

        viewMode = channelCounter.getViewMode(channelTid);
        sortOrder = channelCounter.getSortOrder(channelTid);

        currentParentId = parentId;

        Cursor cursor;


        if (viewMode == 1) {
            cursor = database.getFolderItemsSorted(channelTid, currentParentId, sortOrder);

        } else {
            cursor = database.getFolderItems(channelTid, currentParentId, sortOrder);

        }

        ArrayList items = new ArrayList();

        // Each database row becomes a ListItem built from fixed columns, and this activity is
        // passed in as well.
        if (cursor.moveToFirst()) {
            do {
                items.add(new ListItem(cursor.getLong(cursor.getColumnIndex("serverId")), cursor.getInt(cursor.getColumnIndex("ItemType")), cursor.getString(cursor.getColumnIndexOrThrow("ItemName")), cursor.getLong(cursor.getColumnIndexOrThrow("ParentId")), channelTid, cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedOn")),this,cursor.getInt(cursor.getColumnIndexOrThrow("HasChild")),cursor.getInt(cursor.getColumnIndexOrThrow("IsRestricted")), cursor.getString(cursor.getColumnIndexOrThrow("FolderIconUrl")),cursor.getInt(cursor.getColumnIndexOrThrow("HasFolderIcon"))==1,cursor.getString(cursor.getColumnIndexOrThrow("FolderIconUrlLocal")),cursor.getInt(cursor.getColumnIndexOrThrow("defaultState"))));
            } while (cursor.moveToNext());
        }

        // Only viewMode 0 sorts in memory. viewMode 1 keeps the order of the sorted query.
        if (viewMode == 0) {
            if (sortOrder == 1) {
                Collections.sort(items, naturalComparator);
            } else {
                Collections.sort(items, reverseComparator);
            }
        }


        cursor.close();



        // A parent with no children only shows the empty text, and it adds no rows.
        if (items.size() > 0) {

            findViewById(R.id.emptyText).setVisibility(View.GONE);
            // Reset at the start of each item, so no row keeps the fields of the one before it.
            String shortDescription = "", description = "";
            Integer fileType = 1, fileStatus = 1;
            boolean hasFolderIcon = false;
            int defaultState = 0;


            // The branch is chosen once, before the loop, so nested calls that change
            // currentParentId do not switch the loop that is already running.
            if(currentParentId==0) {


                // Cleared for each top-level pass, so whether nested rows recurse depends on a
                // folder having been met since.
                hasFolders = false;
                for (int i = 0; i < items.size(); i++) {
                    rowIndex = 1;
                    folderDepth = 0;
                    folderRowBudget = 25;
                    shortDescription = ""; description = ""; fileType = 1; fileStatus = 1; hasFolderIcon = false; defaultState = 0;

                    String folderIconUrl;
                    Long remoteId;

                    // Rows of type 1 take their URL, file type, id and status from their
                    // cabinetFile. Any other row uses the folder icon fields, and its remoteId is
                    // 0.
                    if(((ListItem)items.get(i)).itemType==1){

                        folderIconUrl = ((ListItem)items.get(i)).cabinetFile.fileUrl;
                        fileType = ((ListItem)items.get(i)).cabinetFile.fileType;
                        remoteId = ((ListItem)items.get(i)).cabinetFile.id;
                        fileStatus = ((ListItem)items.get(i)).cabinetFile.fileStatus;

                        // Long descriptions are truncated in the list record, so read the full one
                        if(((ListItem)items.get(i)).cabinetFile.description.length()>95)
                        {
                            Cursor descriptionCursor = database.getCabinetItemCursor(remoteId);
                            if (descriptionCursor.moveToFirst()) description = descriptionCursor.getString(descriptionCursor.getColumnIndexOrThrow("Description"));
                            descriptionCursor.close();
                        }
                        else description = ((ListItem)items.get(i)).cabinetFile.description;
                    } else{
                        folderIconUrl=((ListItem)items.get(i)).folderIconUrl;
                        hasFolderIcon = ((ListItem)items.get(i)).hasFolderIcon;
                        shortDescription  = ((ListItem)items.get(i)).folderIconUrlLocal;
                        remoteId = 0L;

                        // A folder stored with defaultState 0 gets its state from its subtree
                        // instead. resolvedState is reset first because resolveDefaultState leaves
                        // it unchanged when a folder is empty.
                        if(((ListItem)items.get(i)).isFolder&&((ListItem)items.get(i)).defaultState==0)
                        {
                            resolvedState = 0;
                            defaultState = resolveDefaultState(((ListItem)items.get(i)).serverId);


                        } else defaultState = ((ListItem)items.get(i)).defaultState;

                        expandedFlag = false;
                    }

                    // childCount goes into the parameter that addItemRow tests to load children,
                    // and itemType goes into the one it uses to clear the local path.
                    addItemRow(((ListItem)items.get(i)).itemName, ((ListItem)items.get(i)).serverId,((ListItem)items.get(i)).channelTid, ((ListItem)items.get(i)).childCount, ((ListItem) items.get(i)).itemType, folderIconUrl,remoteId,Long.valueOf(((ListItem)items.get(i)).restricted),fileType,((ListItem) items.get(i)).itemPath, Boolean.valueOf(hasFolderIcon), shortDescription, fileStatus, description,defaultState);
                }
            }
            else {

                // This branch handles every call that is not for the top level, whether it comes
                // from addItemRow or from addChildRow.
                for (int i = 0; i < items.size(); i++) {

                    isLastRow = false;
                    shortDescription = ""; description = ""; fileType = 1; fileStatus = 1; hasFolderIcon = false; defaultState = 0;

                    // Depth is computed from the path only outside a search. During a search
                    // rowIndex carries over from addChildRow's adjustments.
                    if (!searchActive) {

                        // A name with '/' is recorded once, so later paths that contain it do not
                        // count its slashes as levels.
                        if (((ListItem) items.get(i)).itemName.contains("/")) {
                            lastFolderPath = ((ListItem) items.get(i)).itemName;
                            if (!folderPaths.contains(lastFolderPath))
                                folderPaths.add(lastFolderPath);
                        }

                        // Nesting level is the number of '/' in the path, minus those that belong to item names
                        int slashCount = 0;

                        for (int j = 0; j < ((ListItem) items.get(i)).itemPath.length(); j++) {
                            if (((ListItem) items.get(i)).itemPath.charAt(j) == '/') {
                                slashCount++;
                            }
                        }

                        if (folderPaths.size() > 0) {
                            for (int k = 0; k < folderPaths.size(); k++) {
                                // Matching is by substring. Example: path "x/a/b/y" has 3 slashes;
                                // if "a/b" is in folderPaths it is contained, so 3 − 1 = 2 and the
                                // row goes at depth 2. Each list entry contained in the path is
                                // subtracted once.
                                if (((ListItem) items.get(i)).itemPath.contains(folderPaths.get(k))) {
                                    int slashCountInPath = 0;
                                    for (int l = 0; l < folderPaths.get(k).length(); l++) {
                                        if (folderPaths.get(k).charAt(l) == '/') {
                                            slashCountInPath++;
                                        }
                                    }

                                    slashCount -= slashCountInPath;
                                }
                            }
                        }

                        // rowIndex picks the branch in addChildRow. For example, path "a/b/c" with
                        // no listed entry inside it gives 2, so the row becomes a level3Node under
                        // the current level2Node. Values of 0 or less, or over 10, fall to the
                        // last branch.
                        rowIndex = slashCount;

                    }

                    // Any nested folder turns on hasFolders, which addChildRow needs before it
                    // will recurse into that folder's children.
                    if (((ListItem) items.get(i)).isFolder) {
                        folderDepth++;
                        hasFolders = true;
                        folderRowBudget *= folderDepth;
                    }

                    // Only a last row that is not a folder counts. addChildRow uses it during a
                    // search to step rowIndex back.
                    if (!((ListItem) items.get(i)).isFolder && items.size() - 1 == i) {
                        isLastRow = true;
                    }

                    String folderIconUrl;
                    Long remoteId;

                    if(((ListItem)items.get(i)).itemType==1){

                        folderIconUrl = ((ListItem)items.get(i)).cabinetFile.fileUrl;
                        fileType = ((ListItem)items.get(i)).cabinetFile.fileType;
                        remoteId = ((ListItem)items.get(i)).cabinetFile.id;
                        fileStatus = ((ListItem)items.get(i)).cabinetFile.fileStatus;

                        if(((ListItem)items.get(i)).cabinetFile.description.length()>95)
                        {
                            Cursor descriptionCursor = database.getCabinetItemCursor(remoteId);
                            if (descriptionCursor.moveToFirst()) description = descriptionCursor.getString(descriptionCursor.getColumnIndexOrThrow("Description"));
                            descriptionCursor.close();
                        }
                        else description = ((ListItem)items.get(i)).cabinetFile.description;
                    } else{
                        folderIconUrl=((ListItem)items.get(i)).folderIconUrl;
                        hasFolderIcon = ((ListItem)items.get(i)).hasFolderIcon;
                        shortDescription  = ((ListItem)items.get(i)).folderIconUrlLocal;
                        remoteId = 0L;

                        if(((ListItem)items.get(i)).isFolder&&((ListItem)items.get(i)).defaultState==0)
                         {
                            resolvedState = 0;
                            defaultState = resolveDefaultState(((ListItem)items.get(i)).serverId);

                         } else defaultState = ((ListItem)items.get(i)).defaultState;

                        expandedFlag = false;
                    }

                    // childCount is passed in the parameter that addChildRow tests to decide
                    // whether the row is a folder and whether to recurse.
                    addChildRow(((ListItem) items.get(i)).itemName, ((ListItem) items.get(i)).serverId, ((ListItem) items.get(i)).channelTid, ((ListItem) items.get(i)).itemType, rowIndex, ((ListItem) items.get(i)).childCount, folderIconUrl,remoteId,Long.valueOf(((ListItem)items.get(i)).restricted),fileType,((ListItem) items.get(i)).itemPath, Boolean.valueOf(hasFolderIcon), shortDescription, fileStatus, description,defaultState);
                }
            }
        } else {
            findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Compares lower-cased names piece by piece. Text runs are compared as strings and digit runs
     * as BigInteger values of any length. For example, "item2" against "item10" gives equal text
     * "item", then 2 < 10, so the result is negative. A piece with an empty digit run ends the
     * comparison: it returns 0 if both are empty, and otherwise the empty one sorts first.
     */
    public int naturalCompare(ListItem v1, ListItem v2) {
        Matcher matcherA = naturalSortPattern.matcher(v1.itemName.toLowerCase());
        Matcher matcherB = naturalSortPattern.matcher(v2.itemName.toLowerCase());

        // The && skips matcherB.find() when matcherA has no more matches, so the two matchers can
        // stop at different points.
        while (matcherA.find() && matcherB.find()) {
            String textPartA = matcherA.group(1);
            String textPartB = matcherB.group(1);
            int textComparison = textPartA.compareTo(textPartB);
            if (textComparison != 0) {
                return textComparison;
            }

            String numberPartA = matcherA.group(2);
            String numberPartB = matcherB.group(2);

            if (numberPartA.isEmpty()) {
                return numberPartB.isEmpty() ? 0 : -1;
            }

            if (numberPartB.isEmpty()) {
                return 1;
            }

            // Leading zeros do not matter here: "07" and "7" are equal, and the loop moves on to
            // the next piece.
            BigInteger numberA = new BigInteger(numberPartA);
            BigInteger numberB = new BigInteger(numberPartB);
            int numberComparison = numberA.compareTo(numberB);
            if (numberComparison != 0) {
                return numberComparison;
            }
        }

        // Reached only when find() fails. The name whose matcher hit the end of its input sorts
        // first.
        if (matcherA.hitEnd() && matcherB.hitEnd()) {
            return 0;
        } else if (matcherA.hitEnd()) {
            return -1;
        } else {
            return 1;
        }
    }






    /**
     * Adds one top-level row under the root, with the arrow icon. The parameter named
     * itemLastUpdatedOn receives childCount from both callers, and a value over 0 loads that row's
     * children. hasChildItems receives the item type, and when it is 0 the path argument is
     * replaced by an empty string.
     */
    public void addItemRow(String itemName, long remoteId, long tId, long itemLastUpdatedOn, int hasChildItems ,  String folderIconUrl, Long computedFolders, Long restrictFileDownload, Integer folderIconUpdatedOn,String itemLastUpdated, Boolean isDownloadable,String shortDesc, Integer hasFolderIcon, String description, int defaultState) {
        String folderIconLocalPath = itemLastUpdated;
        if(hasChildItems == 0)
            folderIconLocalPath = "";

        ItemRowRenderer.ItemRowData level1Item = new ItemRowRenderer.ItemRowData(R.string.arrow_right, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems ,  folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

        // level1Node must hold this row before loadItems recurses, because the nested rows attach
        // to level1Node.
        this.level1Node = new TreeNode(level1Item);
        this.level1Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), true,0,0));

        this.rootNode.addChildren(new TreeNode[]{this.level1Node});

        if(itemLastUpdatedOn > 0)
            loadItems(remoteId);


        // Added after the recursion, so in allItems a top-level row comes after all of its
        // descendants.
        if(!searchActive)
            allItems.add(this.level1Node.getValue());

    }

    /**
     * Adds a nested row at depth row, one level below the current level(row)Node. A childCount
     * over 0 makes it a folder with the arrow icon and an empty local path. Otherwise it is a
     * non-folder row with icon value 1. The indent grows by 40 from 50 at row 1 and stays at 370
     * from row 9 on.
     */
    public void addChildRow(String itemName, long remoteId, long tId, int hasChildItems , int row, long itemLastUpdatedOn,String folderIconUrl, Long computedFolders, Long restrictFileDownload, Integer folderIconUpdatedOn, String itemLastUpdated, Boolean isDownloadable, String shortDesc,Integer hasFolderIcon, String description, int defaultState) {


       int resId = R.string.arrow_right;

       String folderIconLocalPath = itemLastUpdated;

       boolean isFolder = true;

       if(itemLastUpdatedOn>0)
       {
           resId = R.string.arrow_right;
           isFolder = true;
           folderIconLocalPath = "";
       }
       else {
           resId = 1;
           isFolder = false;
       }

        if(row==1) {

            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level2Node = new TreeNode(level2Item);

            this.level2Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child,50));

            // Depth 1 attaches through addChildren with a one-element array, and deeper levels use
            // addChild.
            this.level1Node.addChildren(new TreeNode[]{this.level2Node});

            if(!searchActive)
                allItems.add(this.level2Node.getValue());

        }
        else if(row==2){

            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level3Node = new TreeNode(level2Item);

            this.level3Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child,90));

            this.level2Node.addChild(this.level3Node);

            if(!searchActive)
                allItems.add(this.level3Node.getValue());


        }
        else if(row==3){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level4Node = new TreeNode(level2Item);

            this.level4Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child,130));

            this.level3Node.addChild(this.level4Node);

            if(!searchActive)
                allItems.add(this.level4Node.getValue());
        }
        else if(row==4){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level5Node = new TreeNode(level2Item);

            this.level5Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 170));

            this.level4Node.addChild(this.level5Node);

            if(!searchActive)
                allItems.add(this.level5Node.getValue());
        }
        else if(row==5){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level6Node = new TreeNode(level2Item);

            this.level6Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 210));

            this.level5Node.addChild(this.level6Node);

            if(!searchActive)
                allItems.add(this.level6Node.getValue());

        }
        else if(row==6){

            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level7Node = new TreeNode(level2Item);

            this.level7Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 250));

            this.level6Node.addChild(this.level7Node);

            if(!searchActive)
                allItems.add(this.level7Node.getValue());

        }
        else if(row==7){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level8Node = new TreeNode(level2Item);

            this.level8Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 290));

            this.level7Node.addChild(this.level8Node);

            if(!searchActive)
                allItems.add(this.level8Node.getValue());

        }
        else if(row==8){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level9Node = new TreeNode(level2Item);

            this.level9Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 330));

            this.level8Node.addChild(this.level9Node);

            if(!searchActive)
                allItems.add(this.level9Node.getValue());

        }
        else if(row==9){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level10Node = new TreeNode(level2Item);

            this.level10Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 370));

            this.level9Node.addChild(this.level10Node);

            if(!searchActive)
                allItems.add(this.level10Node.getValue());

        }
        else if(row==10){
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level11Node = new TreeNode(level2Item);

            this.level11Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 370));

            this.level10Node.addChild(this.level11Node);

            if(!searchActive)
                allItems.add(this.level11Node.getValue());

        }

        else {

            // Handles row 0 or less and anything over 10, attaching to level11Node.
            ItemRowRenderer.ItemRowData level2Item = new ItemRowRenderer.ItemRowData(resId, itemName, remoteId,tId, itemLastUpdatedOn, hasChildItems, folderIconUrl, computedFolders, restrictFileDownload, folderIconUpdatedOn,folderIconLocalPath, searchActive, isDownloadable, shortDesc, hasFolderIcon, description,defaultState);

            this.level12Node = new TreeNode(level2Item);

            this.level12Node.setViewHolder(new ItemRowRenderer(getApplicationContext(), isFolder, R.layout.child, 370));

            // When no level11Node exists yet, the NullPointerException is swallowed and the node
            // is left unattached, but it is still added to allItems below.
            try {
                this.level11Node.addChild(this.level12Node);
            }
            catch (NullPointerException e)
            {

            }

            if(!searchActive)
                allItems.add(this.level12Node.getValue());

        }

        // During a search, depth is tracked by moving rowIndex up and down rather than read from
        // the path.
        if(isLastRow&&searchActive)
            rowIndex--;

        // A folder with children recurses here only once hasFolders is set. During a search
        // rowIndex is raised first. For example, result F has folder G at row 1, which has
        // children, so rowIndex becomes 2 and G's children attach under level2Node.
        if(hasFolders&&itemLastUpdatedOn>0)
        {
            if(searchActive)
                rowIndex++;

            loadItems(remoteId);
        }



    }


    /**
     * Searches the subtree under parentId depth-first for a state of 1 and stops at the first one
     * found. Type 1 rows set resolvedState to 0 and type 0 rows set it to their own state. If no 1
     * is found, the value left by the last visited row is returned.
     */
    public int resolveDefaultState(long parentId) {


        Cursor cursor;


        if (viewMode == 1) {
            cursor = database.getFolderItemsSorted(channelTid, parentId, sortOrder);

        } else {
            cursor = database.getFolderItems(channelTid, parentId, sortOrder);

        }

        ArrayList items = new ArrayList();

        if (cursor.moveToFirst()) {
            do {
                // Builds the same ListItem as loadItems, so both sort by the same rules. No
                // in-memory sort is applied here.
                items.add(new ListItem(cursor.getLong(cursor.getColumnIndex("serverId")), cursor.getInt(cursor.getColumnIndex("ItemType")), cursor.getString(cursor.getColumnIndexOrThrow("ItemName")), cursor.getLong(cursor.getColumnIndexOrThrow("ParentId")), channelTid, cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedOn")),this,cursor.getInt(cursor.getColumnIndexOrThrow("HasChild")),cursor.getInt(cursor.getColumnIndexOrThrow("IsRestricted")), cursor.getString(cursor.getColumnIndexOrThrow("FolderIconUrl")),cursor.getInt(cursor.getColumnIndexOrThrow("HasFolderIcon"))==1,cursor.getString(cursor.getColumnIndexOrThrow("FolderIconUrlLocal")),cursor.getInt(cursor.getColumnIndexOrThrow("defaultState"))));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // A folder with no items leaves the field unchanged; callers set it to 0 before the first call.
        if (items.size() > 0) {



            for (int i = 0; i < items.size(); i++) {

                if(((ListItem)items.get(i)).isFolder )
                {
                    lastFolderName = ((ListItem)items.get(i)).itemName;
                    // A folder stored as 1 ends the search at once. Otherwise its own subtree is
                    // searched next.
                    resolvedState = ((ListItem)items.get(i)).defaultState;

                    if(resolvedState==1) break;
                    else {
                        lastFolderName = ((ListItem)items.get(i)).itemName;
                        // The return value is ignored. The nested call reports back through
                        // resolvedState, which is why it is checked right after the call.
                        resolveDefaultState(((ListItem)items.get(i)).serverId);
                        if(resolvedState==1) break;
                    }

                }
                else {
                    lastFolderName = ((ListItem)items.get(i)).itemName;

                    if(((ListItem)items.get(i)).itemType==1)
                    {
                        resolvedState = 0;
                    }

                    if(((ListItem)items.get(i)).itemType==0)
                    {
                        resolvedState = ((ListItem)items.get(i)).defaultState;
                    }


                    // A non-folder whose stored state is 1 stops the scan, even when its type 1
                    // has just set resolvedState to 0.
                    if(((ListItem)items.get(i)).defaultState==1)
                    {
                        break;

                    }


                }


            }
        }

        // For example, with children [a type 1 file, then folder X stored as 0 that holds a type 0
        // item stored as 1], the file sets 0, X recurses, its item sets 1 and breaks, and the
        // outer loop breaks too, so the result is 1.
        return resolvedState;

    }



}
