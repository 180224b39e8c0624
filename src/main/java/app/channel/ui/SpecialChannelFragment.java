/*
 * Fragment that shows one channel list chosen by the "position" argument: 0 subscribed, 1
 * featured, 2 recent, 3 popular, 4 nearby, 5 all channels. Each loader builds a ChannelListAdapter
 * over a shared static list, with a mode number and this fragment as refresh listener. The
 * subscribed and nearby loaders also reveal a hint and an open-settings button when their list is
 * empty and the matching mode is 0.
 */
package app.channel.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import adapter.ChannelListAdapter;
import adapter.AllChannels;
import adapter.ChannelSections;

import app.listener.ProgressCallback;
import app.channel.listeners.RefreshListener;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ProgressHelper;

public class SpecialChannelFragment extends Fragment implements RefreshListener {
    /**
     * Assigned from AppCore.AppState.settings at the start of onCreateView. The subscribed and
     * nearby loaders read its modes, so it must be set before they run.
     */
    public NetworkChecker settings;
    public ChatMessageSender loader;
    ChannelListAdapter adapter;
    public View rootView;

    /**
     * Handed to SettingsOpener by OpenSettingsClickListener.
     */
    SpecialChannelFragment self = this;

    public void launchIntent(Intent intent) {
        // Uses request code 1. onActivityResult only calls super, so results are not handled here.
        startActivityForResult(intent, 1);
    }


    public void loadFeaturedChannels() {
        ListView listView = rootView.findViewById(R.id.f_spc_chnlList);
        listView.setDivider(null);
        // Mode numbers differ from positions, e.g. position 1 passes 3; every list shares
        // ChannelSections.category.
        adapter = new ChannelListAdapter(getActivity(), ChannelSections.featured, 3, this, ChannelSections.category);
        listView.setAdapter(adapter);

    }

    public void loadSubscribedChannels() {
        ListView listView = rootView.findViewById(R.id.f_spc_chnlList);
        // Unlike the other loaders, this keeps the list's default divider.
        adapter = new ChannelListAdapter(getActivity(), ChannelSections.invited, 6, this, ChannelSections.category);
        // With an empty invited list, mode 1 shows the empty view and mode 0 shows the
        // verify-mobile hint and settings button. Any other mode shows neither.
        if (ChannelSections.invited.size() == 0 && settings.subscriptionMode == 1) {
            rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adapter);

        if (settings.subscriptionMode == 0 && ChannelSections.invited.size() == 0) {
            rootView.findViewById(R.id.f_feach_nosetting).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.f_feach_nosetting)).setText(getString(R.string.invited_verfymobile));
            rootView.findViewById(R.id.f_opensettings).setVisibility(View.VISIBLE);
        }

    }

    public void loadNearbyChannels() {
        ListView listView = rootView.findViewById(R.id.f_spc_chnlList);
        listView.setDivider(null);
        adapter = new ChannelListAdapter(getActivity(), ChannelSections.nearby, 2, this, ChannelSections.category);
        listView.setAdapter(adapter);

        // The hint and settings button appear only when locationMode is 0 and the nearby list is
        // empty.
        if (settings.locationMode == 0 && ChannelSections.nearby.size() == 0) {
            rootView.findViewById(R.id.f_feach_nosetting).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.f_feach_nosetting)).setText(getString(R.string.nearby_verfyloc));
            rootView.findViewById(R.id.f_opensettings).setVisibility(View.VISIBLE);
        }
    }

    public void loadRecentChannels() {
        ListView listView = rootView.findViewById(R.id.f_spc_chnlList);
        listView.setDivider(null);
        adapter = new ChannelListAdapter(getActivity(), ChannelSections.recent, 4, this, ChannelSections.category);
        listView.setAdapter(adapter);

    }

    public void loadPopularChannels() {
        ListView listView = rootView.findViewById(R.id.f_spc_chnlList);
        listView.setDivider(null);
        adapter = new ChannelListAdapter(getActivity(), ChannelSections.popular, 1, this, ChannelSections.category);
        listView.setAdapter(adapter);

    }

    public void bindOpenSettings() {
        rootView.findViewById(R.id.f_opensettings).setOnClickListener(new OpenSettingsClickListener(this));
    }

    public void loadOtherChannels() {
        ListView listView = rootView.findViewById(R.id.f_spc_chnlList);
        listView.setDivider(null);
        // The only loader whose list comes from AllChannels, using mode 5.
        adapter = new ChannelListAdapter(getActivity(), AllChannels.channels, 5, this, ChannelSections.category);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = AppCore.AppState.settings;

        rootView = inflater.inflate(R.layout.fragment_search_special_channel, container, false);
        loader = new ChatMessageSender(rootView.getContext());
        ((ProgressBar) rootView.findViewById(R.id.progress)).getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.darkblue), PorterDuff.Mode.SRC_IN);
        rootView.findViewById(R.id.progress). setVisibility(View.VISIBLE);
        // Arguments must be present. A missing "position" yields 0, the subscribed list. Any value
        // outside 0 to 5 loads no adapter.
        int pos = getArguments().getInt("position");
        switch (pos) {
            case 0:
                loadSubscribedChannels();
                break;
            case 1:
                loadFeaturedChannels();
                break;
            case 2:
                loadRecentChannels();
                break;
            case 3:
                loadPopularChannels();
                break;
            case 4:
                loadNearbyChannels();
                break;
            case 5:
                loadOtherChannels();
                break;
        }

        // Bound for every position, although the button becomes visible only in the subscribed and
        // nearby hint cases.
        bindOpenSettings();

        rootView.findViewById(R.id.progress). setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onRefresh(boolean show) {
        // Only show == true acts. The activity must implement ProgressCallback or the cast throws.
        // false leaves the spinner unchanged.
        if (show) {
            ProgressHelper ph = new ProgressHelper();
            ph.show(0, 0, rootView.findViewById(R.id.progress), (ProgressCallback) getActivity(), 0);
        }
    }


}
