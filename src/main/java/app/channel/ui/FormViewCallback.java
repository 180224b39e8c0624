package app.channel.ui;

import android.os.Handler;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.utils.UserDataProvider;

/**
 * The form page's calls for FormListFragment; what the form pages share is in FormPageBridge.
 */
class FormViewCallback extends FormPageBridge {
    final FormListFragment fragment;

    FormViewCallback(FormListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    Handler handler() { return fragment.handler; }

    @Override
    void showKast(long kastId) { fragment.openKast(kastId); }

    @Override
    void showChannel(long channelId, long serverChannelId, String name) { fragment.openChannel(channelId, serverChannelId, name); }

    @Override
    void composeWith(ChannelItem form, long serverChannelId) { fragment.openComposeMessage(form); }

    /** The filled form's text: confirm, then send. */
    @Override
    public void setFormData(String text) { post(new LoadStringRunnable(this, text)); }

    /** The page's own submit button. */
    @Override
    public void refresh() { post(new RefreshRunnable(this)); }

    /** Submit once the device location is known (sent as formlat / formlong). */
    @Override
    public void onViewIdle() { post(new PermissionRunnable(this)); }

    /** A location field: filled with the current fix. */
    @Override
    public void setRecordField(final String key, final String key2) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.sessionId = key;
                fragment.sessionToken = key2;
                if (fragment.checkPermission(104)) fragment.submitWithLocation();
            }
        });
    }

    /** A barcode field. */
    @Override
    public void setLocationAlert(final String key, final String key2) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.scanFieldName = key;
                fragment.scanFieldValue = key2;
                if (fragment.checkPermission(105)) fragment.startScanner();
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
                fragment.editorType = kind;
                fragment.editorValue = tag;
                fragment.editorFlags = source;
                if (fragment.checkPermission(103)) fragment.onMediaOptionSelected(kind, source);
            }
        });
    }

    /** Keep a value for the page. */
    @Override
    public void markAttendance(final String key, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.savePreference(key, value);
            }
        });
    }

    /** Hand back a kept value: restoreValue(a, b, key, saved, d). */
    @Override
    public void saveForm(final String a, final String b, final String key, final String d) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.submitSavedForm(key, a, b, d);
            }
        });
    }

    /** Forget a kept value. */
    @Override
    public void requestCode(final String key) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.clearSavedValue(key);
            }
        });
    }

    /** Text typed on the page: the channel's form list shows the forms whose name holds it. */
    @Override
    public void dispatchText(String text) { post(new DeferredLoadTask(this, text)); }

    /** Answered with the URL-encoded user descriptor. */
    @Override
    public void openHashedLink(String first, String second) {
        post(new SubmitFieldValuesRunnable(this, userData(new UserDataProvider(fragment.context).getData()), first, second));
    }

    /** Answered with the URL-encoded user descriptor of that index. */
    @Override
    public void openClusterLink(String first, String second, int index) {
        post(new UpdateFieldValuesRunnable(this, userData(new UserDataProvider(fragment.context).getData(index)), first, second));
    }
}
