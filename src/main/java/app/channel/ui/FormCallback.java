package app.channel.ui;

import android.os.Handler;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.UserDataProvider;

/**
 * The form page's calls for FormThemeFragment (owner, fragment and host are that fragment); what the
 * form pages share is in FormPageBridge. A second copy of the lookup (SendMessageRunnable) stays
 * unposted: FormLookupRunnable does it.
 */
class FormCallback extends FormPageBridge {
    final FormThemeFragment owner, fragment, host;

    FormCallback(FormThemeFragment fragment) {
        super(fragment);
        this.owner = this.fragment = this.host = fragment;
    }

    @Override
    Handler handler() { return owner.handler; }

    @Override
    void showKast(long kastId) { owner.openKastChat(kastId); }

    @Override
    void showChannel(long channelId, long serverChannelId, String name) { owner.openChannel(channelId, serverChannelId, name); }

    @Override
    void composeWith(ChannelItem form, long serverChannelId) { owner.openComposeForChannel(form); }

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
    public void markAttendance(String key, String value) { post(new SaveFormPrefRunnable(this, key, value)); }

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

    /** The page shows the message kept for it (the last reply to a send), 500 ms later. */
    @Override
    public void scheduleRefresh() {
        if (owner.handler != null) owner.handler.postDelayed(new DelayedRefreshRunnable(this), 500L);
    }

    @Override
    public void setSaveButtonVisible(Boolean hide) { post(new FormSubSaveToggleRunnable(this, hide)); }

    @Override
    public void dispatchText(String text) { post(new NoticeDispatchRunnable(this, text)); }

    @Override
    public void openPath(String path, String tag) { post(new UpdateRunnable(this, path, tag)); }

    /** Answered with the URL-encoded user descriptor. */
    @Override
    public void openHashedLink(String first, String second) {
        post(new FormDeclinedRunnable(this, userData(new UserDataProvider(AppCore.AppState).getData()), first, second));
    }

    /** Answered with the URL-encoded user descriptor of that index. */
    @Override
    public void openClusterLink(String first, String second, int index) {
        post(new FormSentRunnable(this, userData(new UserDataProvider(AppCore.AppState).getData(index)), first, second));
    }
}
