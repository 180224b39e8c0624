/*
 * Fragment that shows a non-swipeable two-page form pager for one channel, taken from the
 * "channelserverID" argument. Page 0 is cast to FormListFragment and page 1 to
 * SubmittedFormsFragment. onCreate registers one receiver for four local broadcast actions and
 * reads the channel id. onCreateView then runs initViews, which sets tab names and the per-channel
 * tab flag on the adapter before attaching it. onDestroy unregisters the receiver and clears the
 * channel's local data unless the activity is only changing configuration. A slide-in search bar
 * resets the filter on the submitted page.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.adapter.FormPagerAdapter;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.core.basecore.ChannelCounter;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.utils.NonSwipeViewPager;
import com.google.android.material.tabs.TabLayout;

public class FormGalleryFragment extends Fragment {


    View rootView;
    private Context context;
    /**
     * A value of 0 means no id came in the arguments, and onCreateView then skips the analytics
     * log.
     */
    private long channelServerId = 0;
    FormPagerAdapter pagerAdapter;
    NonSwipeViewPager viewPager;
    TabLayout tabLayout;
    Handler handler = null;
    public MenuItem attachMenuItem;
    FormListFragment mediaFormFragment;
    SubmittedFormsFragment searchResultsFragment;
    long lastFetchTime = 0;
    long lastSyncTime = 0;
    /**
     * Both tab names stay empty until loadTabNames runs. initViews builds the adapter with the
     * empty values first and then replaces them through setTabNames.
     */
    private String firstTabName = "";
    private String secondTabName = "";
    private Bundle savedInstanceState;




    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        this.context = context;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A field initializer creates msgReceiver before onCreate runs. All four actions share
        // that one receiver, so the single unregisterReceiver call in onDestroy removes every
        // registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(msgReceiver,
                new IntentFilter("NewMsg"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(msgReceiver,
                new IntentFilter("DELETE_REQUEST"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(msgReceiver,
                new IntentFilter("LKAPP.PROFILE.FORM.CHANGE"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(msgReceiver,
                new IntentFilter("DIR_ADV_PROP"));

        // Arguments must be present or the next line throws. A missing key yields 0.
        Bundle args = getArguments();
        channelServerId = args.getLong("channelserverID", 0);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is looked up before super is called. It is null when the inflated menu has no
        // attach item.
        attachMenuItem = menu.findItem(R.id.menu_item_attach_media);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_form_gallery, container, false);

        // Must follow inflation, because initViews finds its views inside rootView.
        initViews();
        ViewUtils.setClickFeedback(rootView.findViewById(R.id.clearBtn));
        ViewUtils.setClickFeedback(rootView.findViewById(R.id.home_search_btn));
        ViewUtils.setClickFeedback(rootView.findViewById(R.id.home_search_view),10);
        rootView.findViewById(R.id.home_search_view).setVisibility(View.GONE);
        // Requires the hosting activity's layout to contain inb_search_icn, otherwise this throws.
        requireActivity().findViewById(R.id.inb_search_icn).setVisibility(View.GONE);


        if (channelServerId != 0) {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("actioncode", "001");
            analyticsBundle.putLong("actiontid", channelServerId);
            analyticsBundle.putInt("actionttype", 1);
            new ChannelDatabase(getActivity()).logAction(analyticsBundle);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(msgReceiver);
        // Skips cleanup during a rotation so the data survives recreation. A real destroy maps the
        // server id to a local id, sets status 1 on it and deletes its media and drafts.
        if (!getActivity().isChangingConfigurations()) {
            ChannelCounter channelCounter = new ChannelDatabase(getActivity().getApplicationContext());
            long _id = channelCounter.getLocalId(channelServerId);
            channelCounter.setStatus(_id, 1);
            channelCounter.deleteMedia(_id);
            channelCounter.deleteDrafts(_id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_attach_media) {
            // getFragment can return null before page 0 exists, and then the click does nothing.
            // Both branches return false, so the selection is never reported as consumed.
            mediaFormFragment = (FormListFragment) pagerAdapter.getFragment(0);
            if (mediaFormFragment != null) {
                mediaFormFragment.showMediaParent();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tries HomeActivity first and falls back to GalleryHomeActivity on ClassCastException.
        // Any other activity type throws again from the catch block. The title is updated only
        // when the activity reports it is not already set.
        try {
            ((HomeActivity) getActivity()).currentFragment = "FormGalleryFrag";
            if (!((HomeActivity) getActivity()).titleSet) {
                ((HomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
            }
        } catch (ClassCastException cce) {
            ((GalleryHomeActivity) getActivity()).currentFragment = "FormGalleryFrag";

            if (!((GalleryHomeActivity) getActivity()).isChannelSelected) {
                ((GalleryHomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
            }
        }
    }

    BroadcastReceiver msgReceiver = new FormSyncReceiver(this);

    final void loadTabNames() {
        // The isAdded guard is needed because requireContext throws once the fragment is detached.
        if (isAdded()) {
            // Channel-specific names apply only when the form count is exactly 1. They come from
            // the "ftan" and "stan" keys, and missing keys fall back to the string resources. A
            // count of 0 or 2 gets the default forms and submitted names.
            if (new ChannelDatabase(requireContext()).getFormCount(channelServerId) == 1) {
                Bundle bundle = new ChannelDatabase(requireContext()).getTabNames(channelServerId);
                firstTabName = bundle.getString("ftan", getString(R.string.forms));
                secondTabName = bundle.getString("stan", getString(R.string.submitted));
            } else {
                firstTabName = getString(R.string.forms);
                secondTabName = getString(R.string.submitted);
            }
            pagerAdapter.setTabNames(firstTabName, secondTabName);
        }
    }

    // A flag of 1 hides the tab bar and drops the second page
    final void updateTabVisibility() {
        if(isAdded()) {
            // Any flag other than 1 shows the bar and calls addTab, which appends one more
            // second-name tab and page each time this runs.
            int flag = new ChannelDatabase(requireContext()).getTabFlag(channelServerId);
            if (flag == 1) {
                tabLayout.setVisibility(View.GONE);
                removeTab(1);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                addTab();
            }
        }
    }
    private void initViews(){
        tabLayout = (TabLayout)rootView.findViewById(R.id.form_tab);
        viewPager = (NonSwipeViewPager)rootView.findViewById(R.id.form_viewpager);
        // With paging off, pages change only through the tabs.
        viewPager.setPagingEnabled(false);
        pagerAdapter = new FormPagerAdapter(getChildFragmentManager(), context,
                channelServerId, firstTabName, secondTabName);

        // Names and the tab flag are applied to the adapter before it is attached.
        // setupWithViewPager then rebuilds the tab bar from the adapter's pages and titles.
        loadTabNames();
        updateTabVisibility();
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.refresh();
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnTouchListener(new PollingTouchBlocker(this));

        tabLayout.addOnTabSelectedListener(new InboxTabListener(this));
    }
    public void removeTab(int pos){
        // Removes both the tab and the adapter page only when pos is below the current tab count.
        // Before setupWithViewPager the bar has no tabs, so removeTab(1) changes nothing.
        if(tabLayout.getTabCount()>=1 && pos<tabLayout.getTabCount()) {
            tabLayout.removeTabAt(pos);
            pagerAdapter.removeItem(pos);
        }
    }

    /**
     * Returns false when it closes a visible bar and true when it opens one. The cast on page 1
     * assumes that page is a SubmittedFormsFragment.
     */
    public boolean toggleSearch(boolean isFromBack){
        View view=rootView.findViewById(R.id.home_search_view);
        if(view.getVisibility()==View.VISIBLE){
            slideOut(view);
            // Closing from back also clears the text, and on page 1 it resets the submitted filter
            // with an empty query.
            if(isFromBack){
                ((EditText)rootView.findViewById(R.id.home_search_txt)).setText("");
                if(viewPager.getCurrentItem()==1) {
                    ((SubmittedFormsFragment) pagerAdapter.getFragment(1)).filterForms("");
                }
            }
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            return false;
        }
        else{
            // bringToFront draws the bar above the pager before it slides in. The text is then
            // cleared, the filter reset and the keyboard requested for the search field.
            view.bringToFront();
            view.setVisibility(View.VISIBLE);

            slideIn(view);

            EditText searchTxt = (EditText)rootView.findViewById(R.id.home_search_txt);

            searchTxt.setText("");
            if(viewPager.getCurrentItem()==1) {
                ((SubmittedFormsFragment) pagerAdapter.getFragment(1)).filterForms("");
            }
            searchTxt.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);

        }
        return true;
    }
    public void slideIn(View view){
        // Moves the view from minus its height down to 0 over 500 ms. For example, a 120 px bar
        // starts at y = -120. An unmeasured view has height 0 and does not move.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,-view.getHeight(), 0);
        animation.setDuration(500);
        animation.setFillBefore(true);

        view.startAnimation(animation);
    }

    public void slideOut(View view){
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,0, -view.getHeight());
        animation.setDuration(500);
        animation.setFillBefore(true);

        view.startAnimation(animation);
        // Visibility is set to GONE right after the animation starts, not when it ends.
        view.setVisibility(View.GONE);
    }

    private void addTab(){
        // Appends to both the tab bar and the adapter, keeping their counts matched.
        tabLayout.addTab(tabLayout.newTab().setText(secondTabName));
        pagerAdapter.addPage(secondTabName);
    }


}
