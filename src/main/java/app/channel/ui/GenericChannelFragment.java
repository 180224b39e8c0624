package app.channel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.utils.ChatMessageSender;

/**
 * A kast page of the kind the pager calls generic: the kast page itself, with the header and
 * download hooks its subclass (the directory's PeopleFragment) fills in.
 */
public class GenericChannelFragment extends ContactFragment {
    Bundle savedInstanceState;
    /** Header look: 0 shows a letter avatar (see PeopleFragment). */
    int avatarMode, position, colorMode, sizeMode, downloadStatus, pendingPath;
    long lastId;
    String kastTitle = "", subtitle = "", downloadedPath = "";
    /** The server id of the kast shown, as text, and the page's index in the pager (SubmitClickListener22). */
    String kastIdText = "0";
    int sourceIndex;

    public GenericChannelFragment() {
        // The form on this page talks to the app through the kast page's own bridge.
        locationCallback = new EventBridge(this);
    }

    /** The kast page; a tap on its body opens or closes the share choices, one on its number reloads it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        kastIdText = String.valueOf(kastServerId);
        sourceIndex = getArguments().getInt("position");
        root.findViewById(R.id.parent).setOnClickListener(new KastClickListener(this));
        root.findViewById(R.id.f_mk_uniqueid).setOnClickListener(new SubmitClickListener22(this));
        return root;
    }

    /**
     * Reads the kast (row kastRowId) into the page again and closes the host's wait dialog. A row
     * that no longer holds that server kast (deleted meanwhile) reloads the pager at the page's index.
     */
    void loadKast(long kastRowId, long serverKastId, int index) {
        KastActivity host = (KastActivity) getActivity();
        if (dataHelper.getKastIdByServerId(serverKastId) == kastRowId) {
            bindKast(kastRowId, rootView);
        } else {
            host.refresh();
            host.pager.setCurrentItem(Math.min(index, host.pagerAdapter.getCount() - 1));
        }
        if (host.progressDialog != null) host.progressDialog.dismiss();
    }

    /** Binds the kast row into the page. */
    void setupViews(long kastRowId, View root) {
        bindKast(kastRowId, root);
        setupScrollListener();
        kastTitle = ((TextView) root.findViewById(R.id.f_mk_MsgTitle)).getText().toString();
        subtitle = ((TextView) root.findViewById(R.id.f_mk_Msgtext)).getText().toString();
        downloadStatus = mediaDownloading;
    }

    void loadContent() {
        populateHeader();
    }

    protected void populateHeader() {
        new ChatMessageSender(getActivity()).bindHeader(getActivity(), rootView, avatarMode, position, kastTitle, channelId, kastId,
                subtitle, colorMode, sizeMode, lastId, savedInstanceState != null ? savedInstanceState.getBundle("mpBundle") : null, true);
    }

    void registerReceiver() {
    }

    void unregisterReceiver() {
    }

    /** The media has been downloaded: the thumbnail plays the local copy. */
    void notifyDownload() {
        mediaPath = downloadedPath;
        mediaDownloading = downloadStatus;
        setupThumbPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }
}
