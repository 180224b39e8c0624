package app.channel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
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
    /** The server id of the kast shown, as text, and the page's index in the pager (KastReloadClickListener). */
    String kastIdText = "0";
    int sourceIndex;
    /** The app's session: the page's link is told to the server through it, a failure toasted (ExternalLinkClickListener). */
    NetworkChecker callback = AppCore.AppState.deviceHelper;
    /** The kast screen, whose floating share menu a scroll of the page closes (ScrollListener); null under another host. */
    KastActivity menuView;
    /** The page's form, as the submit listeners reach it (SubmitConfirmListener, FocusClickListener). */
    final GenericChannelFragment formListFragment = this;
    /** A send from the screen's edit bar compresses a picked video first, as the send button does (FocusClickListener). */
    Boolean compressMedia = true;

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
        if (getActivity() instanceof KastActivity) menuView = (KastActivity) getActivity();
        root.findViewById(R.id.parent).setOnClickListener(new KastClickListener(this));
        root.findViewById(R.id.f_mk_uniqueid).setOnClickListener(new KastReloadClickListener(this));
        return root;
    }

    /** Scrolling the page also closes the screen's floating menu. */
    @Override
    public void setupScrollListener() {
        super.setupScrollListener();
        rootView.findViewById(R.id.scview).getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));
    }

    /** A link kast's thumbnail opens its link in the browser. */
    @Override
    protected void setupThumbPlayer() {
        super.setupThumbPlayer();
        if (urlType == 1 && !url.isEmpty()) {
            thumbPlayer.setVisibility(View.VISIBLE);
            thumbPlayer.setOnClickListener(new ExternalLinkClickListener(this));
        }
    }

    /**
     * The form as ContactFragment shows it. Its send button asks first (SubmitClickListener); once the form is sent,
     * the screen's edit bar, which asked already, sends it at once with its fields kept from the focus (FocusClickListener).
     */
    @Override
    void loadForm(boolean changeMode) {
        super.loadForm(changeMode);
        View send = rootView.findViewById(R.id.saveForm);
        send.setOnClickListener(send.getVisibility() == View.VISIBLE ? new SubmitClickListener(this) : new FocusClickListener(this));
    }

    /**
     * Sends the page's form; with compress, a picked video not yet compressed is compressed first, which then sends.
     * The flags that FormListFragment hands its form script are the page's own here (sendForm picks them).
     */
    void submitForm(Boolean compress, Boolean isSchedule) {
        if (compress) new SubmitClickListener2(this).onClick(null);
        else sendForm();
    }

    void compressAndSubmit(Boolean isEmergency, Boolean isSchedule) {
        submitForm(true, isSchedule);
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
