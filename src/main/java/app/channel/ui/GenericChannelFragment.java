package app.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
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

    public GenericChannelFragment() {
        // The form on this page talks to the app through the kast page's own bridge.
        locationCallback = new EventBridge(this);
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
