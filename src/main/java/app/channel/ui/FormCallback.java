package app.channel.ui;

import android.widget.Toast;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.utils.UserDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The form page's calls for FormThemeFragment (owner, fragment and host are that fragment). They
 * arrive on the page's thread; screen work is posted to its handler. Calls it has no use for are
 * empty. A second copy of the lookup (SendMessageRunnable) stays unposted: FormLookupRunnable does it.
 */
class FormCallback implements ChatEventHub.ChatEventListener {
    final FormThemeFragment owner, fragment, host;

    FormCallback(FormThemeFragment fragment) {
        this.owner = this.fragment = this.host = fragment;
    }

    private void post(Runnable r) {
        if (owner.handler != null) owner.handler.post(r);
    }

    /** The page's data, answering submit: sent to the form's channel. */
    @Override
    public void setFormData(String data) {
        owner.pendingPayload = data;
        post(new Runnable() {
            @Override
            public void run() {
                owner.sendForm(FormCallback.this);
            }
        });
    }

    /** Send the form once the device location is known. */
    @Override
    public void onViewIdle() { post(new PermissionCheckRunnable(this)); }

    /** A location field. */
    @Override
    public void setRecordField(String key, String key2) {
        owner.pendingFormId = key;
        owner.pendingSubject = key2;
        post(new RetryRunnable(this));
    }

    /** A barcode field. */
    @Override
    public void setLocationAlert(final String key, final String key2) {
        post(new Runnable() {
            @Override
            public void run() {
                owner.scanFormKey = key;
                owner.scanFieldKey = key2;
                if (owner.checkPermission(105)) owner.scanBarcode();
            }
        });
    }

    @Override
    public void pickMedia(int kind, String tag) { pickMediaWithLimit(kind, tag, 0); }

    /** A media field: kind 1 image, 2 video, 3 audio, 4 document; source 0 asks camera or library. */
    @Override
    public void pickMediaWithLimit(final int kind, final String tag, final int source) {
        post(new Runnable() {
            @Override
            public void run() {
                owner.mediaKind = kind;
                owner.mediaTag = tag;
                if (owner.checkPermission(103)) owner.handleOption(kind, source);
            }
        });
    }

    /** Keep a value for the page. */
    @Override
    public void markAttendance(String key, String value) { post(new DeferredCallB(this, key, value)); }

    /** Hand back a kept value: submitPayload(a, b, key, saved, d). */
    @Override
    public void saveForm(String a, String b, String key, String d) { post(new FormSendRunnable(this, key, a, b, d)); }

    /** Forget a kept value. */
    @Override
    public void requestCode(String key) { owner.clearFormPref(key); }

    /** A stored file the page shows: presigned, then handed back with the other three values (third before second). */
    @Override
    public void lookupChannel(String url, String second, String third, String fourth) {
        post(new FormLookupRunnable(this, url, third, second, fourth));
    }

    @Override
    public void openKast(long serverKastId) {
        final long kastId = new ChannelDatabase(AppCore.AppState).getKastIdByServerId(serverKastId);
        post(new Runnable() {
            @Override
            public void run() {
                if (kastId != 0) owner.openKastChat(kastId);
                else AppCore.AppState.service.showToast(owner.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void openChannel(String channelRef) {
        ChannelDatabase db = new ChannelDatabase(AppCore.AppState);
        final long channelId = db.findChannelId(channelRef);
        final long serverChannelId = db.getServerChannelId(channelId);
        final String name = db.getChannelName(serverChannelId);
        post(new Runnable() {
            @Override
            public void run() {
                if (channelId != 0) owner.openChannel(channelId, serverChannelId, name);
                else AppCore.AppState.service.showToast(owner.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
            }
        });
    }

    /** Compose a post with a form of a subscribed channel (channel by server id or handle, form by code). */
    @Override
    public void openForm(String channelRef, String formCode) {
        ChannelDatabase db = new ChannelDatabase(AppCore.AppState);
        long serverChannelId = db.getServerChannelId(db.findChannelId(channelRef));
        int message = R.string.channel_not_subscribed;
        ChannelItem form = null;
        if (serverChannelId != 0) {
            message = R.string.form_cannot_submit;
            if (db.canSubmitForm(serverChannelId)) {
                message = R.string.form_not_found;
                form = db.getForm(db.getFormId(formCode), serverChannelId);
            }
        }
        final ChannelItem found = form;
        final int text = message;
        post(new Runnable() {
            @Override
            public void run() {
                if (found != null) owner.openComposeForChannel(found);
                else AppCore.AppState.service.showToast(owner.getString(text), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void showMessage(String message) { AppCore.AppState.service.showToast(message, Toast.LENGTH_LONG); }

    @Override
    public void showMessageIfIdle(String message) { AppCore.AppState.service.showToast(message, Toast.LENGTH_SHORT); }

    @Override
    public void showToast(String message, int length) { AppCore.AppState.service.showToast(message, length); }

    @Override
    public void closeScreen() {
        post(new Runnable() {
            @Override
            public void run() {
                if (owner.getActivity() != null) owner.getActivity().finish();
            }
        });
    }

    /** The page's own submit button: the page is asked for its data. */
    @Override
    public void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                owner.formView.submit(true, false);
            }
        });
    }

    @Override
    public void openSettings() { }

    @Override
    public void onViewReady() { }

    /** The page shows the message kept for it (the last reply to a send), 500 ms later. */
    @Override
    public void scheduleRefresh() {
        if (owner.handler != null) owner.handler.postDelayed(new DelayedRefreshRunnable(this), 500L);
    }

    @Override
    public void openSearch() { }

    @Override
    public void setSaveButtonVisible(Boolean hide) { post(new FormSubSaveToggleRunnable(this, hide)); }

    @Override
    public void subscribeChannel(String channelRef) { }

    @Override
    public void dispatchText(String text) { post(new NoticeDispatchRunnable(this, text)); }

    @Override
    public void openPath(String path, String tag) { post(new UpdateRunnable(this, path, tag)); }

    /** Answered with the URL-encoded user descriptor. */
    @Override
    public void openHashedLink(String first, String second) {
        post(new DeferredCRunnable(this, userData(new UserDataProvider(AppCore.AppState).getData()), first, second));
    }

    @Override
    public void openRecord(String recordId, String ref) { }

    @Override
    public void removeMedia(int mimeId, String fieldTag) { }

    /** Answered with the URL-encoded user descriptor of that index. */
    @Override
    public void openClusterLink(String first, String second, int index) {
        post(new DeferredBRunnable(this, userData(new UserDataProvider(AppCore.AppState).getData(index)), first, second));
    }

    private static String userData(String data) {
        try {
            return URLEncoder.encode(data, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** A form payment: the theme page has no payment gateway. */
    @Override
    public void submitForm(String first, String second, String third, String fourth) { }

    @Override
    public void addToCart(String itemCode, String itemDesc, String quantity, String price, String currency) { }
}
