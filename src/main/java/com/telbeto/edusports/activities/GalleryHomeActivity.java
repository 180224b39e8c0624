/*
 * Builds on HomeActivity. onCreate adds one bottom tab per home_sections entry and routes each tab
 * selection to showSection, which swaps a fresh SpecialChannelFragment into ah_container and
 * records it in visibleInstance. SearchLoader delivers the sections to setResults, which stores
 * them with SearchActivity.keepSections and redraws a section only while visibleInstance is
 * non-null. showFragment clears it, so arriving results never push a section over another page. A
 * background GalleryRefreshTask, a global layout listener and a JS settings request start at
 * creation, and onResume reloads the sections once whenever needsTabSelect is set.
 */
package com.telbeto.edusports.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.channel.network.upload.MediaUploadTask;
import app.channel.ui.SpecialChannelFragment;
import app.listener.ProgressCallback;
import app.model.SearchResult;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.InstanceIdResult;
import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.SearchLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Home of the gallery app (AppSettings.appType 8). Without a page to place it shows the channel
 * gallery: the directory sections (invited, featured, recent, popular, nearby, all) chosen on the
 * bottom tabs (R.id.tabBase, shown when AppSettings.tabMode is set and the keyboard is closed).
 * "SubscribedChannel" shows the subscribed channels; channel pages as on HomeActivity.
 */
public class GalleryHomeActivity extends HomeActivity implements ProgressCallback {
    /**
     * onDestroy clears keyboardListenerActive. deleteMedia resets deleteAllMedia to true, and
     * deleteSelectedMedia copies it into optionChecked. needsTabSelect triggers one section reload
     * in onResume.
     */
    public boolean keyboardListenerActive = true, deleteAllMedia = true, needsTabSelect;
    /** The directory section shown, null while another page is. */
    public Fragment visibleInstance;

    public static int dpToPx(Context context, float dp) {
        // Only forwards to ViewUtils.dpToPx.
        return ViewUtils.dpToPx(context, dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabLayout tabs = findViewById(R.id.tabBase);
        // Tabs are added with setSelected false, so none is selected until the end of onCreate.
        // Selecting tab 0 there calls showSection through the listener registered below.
        for (String section : getResources().getStringArray(R.array.home_sections)) tabs.addTab(tabs.newTab().setText(section), false);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab rebuilds its section too, for example to return to
                // it after another page has replaced it.
                showSection(tab.getPosition());
            }
        });
        tabs.setVisibility(AppSettings.tabMode != 0 ? View.VISIBLE : View.GONE);
        View root = findViewById(R.id.ah_root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new GalleryLayoutListener(this, root));
        new Thread(new GalleryRefreshTask(this)).start();
        requestJsSettings();
        // The results reach setResults, which only stores them unless a section is visible.
        new SearchLoader().load(0, null, this, this, 0);
        // Tab 0 is selected only on a fresh start with nothing else to show. A restored state, a
        // FragmentToPlace extra or a pendingLink leave the container to the page or link being
        // opened.
        if (savedInstanceState == null && getIntent().getStringExtra("FragmentToPlace") == null && pendingLink == null) tabs.getTabAt(0).select();
    }

    /** The app server's form script settings; GalleryHomeJsListener fetches a newer script. */
    void requestJsSettings() {
        try {
            String json = new JSONObject().put("_mob_command", "AppGetJSSettings")
                    .put("MobParam", new JSONObject().put("deviceid", AppCore.AppState.session.deviceId)).toString();
            new MediaUploadTask(this, false, json, null, new GalleryHomeJsListener(this)).start();
        } catch (JSONException ignored) {
            // string values only
        }
    }

    @Override
    void bindActions() {
        findViewById(R.id.a_h_toolbar_title).setOnClickListener(new GalleryHomeChannelClickListener(this));
        findViewById(R.id.ah_home).setOnClickListener(new HomeClickListener(this));
        findViewById(R.id.ah_search).setOnClickListener(new HomeSearchListener(this));
        findViewById(R.id.ah_unread).setOnClickListener(new UnreadClickListener(this));
        findViewById(R.id.ah_settings).setOnClickListener(new SettingsOpenListener(this));
        findViewById(R.id.ah_payments).setOnClickListener(new GalleryPaymentClickListener(this));
        findViewById(R.id.ah_inbox).setOnClickListener(new KastInboxClickListener(this));
        findViewById(R.id.ah_search_toggle).setOnClickListener(new GalleryShareClickListener(this));
        findViewById(R.id.ah_select).setOnClickListener(new HomeDeleteBarListener(this));
        findViewById(R.id.ah_delete_done).setOnClickListener(new GalleryHomeClickListener(this));
        ((android.widget.CompoundButton) findViewById(R.id.ah_switch)).setOnCheckedChangeListener(new HomeSwitchCheckListener(this));
    }

    @Override
    void makeReceivers() {
        deleteReceiver = new DeleteRequestReceiver(this);
        refreshReceiver = new RefreshReceiver(this);
    }

    @Override
    OnSuccessListener<InstanceIdResult> tokenListener() {
        return new TokenSuccessListener(this);
    }

    /** The directory section at position (0 invited ... 5 all) in the container. */
    void showSection(int position) {
        // Pops only the top back-stack entry, such as a page shown with addToBackStack, before the
        // section replaces the container's content.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStackImmediate();
        SpecialChannelFragment section = new SpecialChannelFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        section.setArguments(args);
        // Also when new sections arrive while the screen is in the background.
        getSupportFragmentManager().beginTransaction().replace(R.id.ah_container, section, "Gallery").commitNowAllowingStateLoss();
        // This is the only place that makes visibleInstance non-null, and setResults checks it
        // before redrawing.
        visibleInstance = section;
        currentFragment = "Gallery";
    }

    /** Without a page to place (or a deep link to open from the channel list), the gallery's section. */
    @Override
    void placePages(Intent intent) {
        super.placePages(intent);
        TabLayout tabs = findViewById(R.id.tabBase);
        // getSelectedTabPosition returns -1 when no tab is selected, and Math.max turns that into
        // section 0. The tab-count check skips this while no tabs exist yet.
        if (tabs.getTabCount() > 0 && intent.getStringExtra("FragmentToPlace") == null && pendingLink == null) showSection(Math.max(tabs.getSelectedTabPosition(), 0));
    }

    @Override
    public void showFragment(String tag, boolean addToBackStack, long channelId, String title, long serverChannelId, String description) {
        // Cleared before the other page is shown, so later setResults calls no longer replace that
        // page with a section.
        visibleInstance = null;
        super.showFragment(tag, addToBackStack, channelId, title, serverChannelId, description);
    }

    /** The directory sections arrived: kept, and the section shown is drawn again. */
    @Override
    public void setResults(ArrayList<SearchResult> popular, ArrayList<SearchResult> nearby, ArrayList<SearchResult> invited,
                           ArrayList<SearchResult> recent, ArrayList<SearchResult> featured) {
        SearchActivity.keepSections(popular, nearby, invited, recent, featured, 0);
        TabLayout tabs = findViewById(R.id.tabBase);
        // Once the activity is destroyed, the stored sections are kept but nothing is redrawn.
        if (visibleInstance != null && !isDestroyed()) showSection(Math.max(tabs.getSelectedTabPosition(), 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one resume triggers one reload.
        if (needsTabSelect) {
            needsTabSelect = false;
            new SearchLoader().load(0, null, this, this, 0);
        }
    }

    @Override
    void deleteMedia() {
        // Reset each time the dialog opens, so a value left by an earlier dialog does not carry
        // into deleteSelectedMedia.
        deleteAllMedia = true;
        showDeleteMediaDialog(new GalleryChoiceListener(this), new GalleryDialogOkListener(this), new GalleryDismissListener(this));
    }

    /** The page's actions; a kast inbox leaves its select mode (see GalleryHomeClickListener). */
    @Override
    public void updateToolbar() {
        // refreshHome runs before the superclass redraws the toolbar.
        if (page() instanceof app.channel.ui.KastInboxFragment) refreshHome();
        super.updateToolbar();
    }

    public void deleteSelectedMedia() {
        // The flag is copied into optionChecked right before confirmAction runs.
        optionChecked = deleteAllMedia;
        confirmAction();
    }

    public void hideBadges() {
        findViewById(R.id.ah_unread_badge).setVisibility(View.GONE);
    }

    public void updateBadges() {
        refreshBadges();
    }

    @Override
    protected void onDestroy() {
        keyboardListenerActive = false;
        super.onDestroy();
    }
}
