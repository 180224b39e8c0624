package app.channel.ui;

import android.widget.Toast;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppState;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.utils.UserDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The form page's calls for FormListFragment. They arrive on the page's thread; screen work is
 * posted to fragment.handler. Calls the fragment has no use for are left empty.
 */
class FormViewCallback implements ChatEventHub.ChatEventListener {
    final FormListFragment fragment;

    FormViewCallback(FormListFragment fragment) {
        this.fragment = fragment;
    }

    private void post(Runnable r) {
        if (fragment.handler != null) fragment.handler.post(r);
    }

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

    @Override
    public void openKast(final long serverKastId) {
        final long kastId = new ChannelDatabase(fragment.context).getKastIdByServerId(serverKastId);
        post(new Runnable() {
            @Override
            public void run() {
                if (kastId != 0) fragment.openKast(kastId);
                else AppState.instance.session.showToast(fragment.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void openChannel(String channelRef) {
        ChannelDatabase db = new ChannelDatabase(fragment.context);
        final long channelId = db.findChannelId(channelRef);
        final long serverChannelId = db.getServerChannelId(channelId);
        final String name = db.getChannelName(serverChannelId);
        post(new Runnable() {
            @Override
            public void run() {
                if (channelId != 0) fragment.openChannel(channelId, serverChannelId, name);
                else AppState.instance.session.showToast(fragment.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
            }
        });
    }

    /** Compose a post with another form of a subscribed channel (channel by server id or handle, form by code). */
    @Override
    public void openForm(String channelRef, String formCode) {
        ChannelDatabase db = new ChannelDatabase(fragment.context);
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
                if (found != null) fragment.openComposeMessage(found);
                else AppState.instance.session.showToast(fragment.getString(text), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void showMessage(String message) { AppState.instance.session.showToast(message, Toast.LENGTH_LONG); }

    @Override
    public void showMessageIfIdle(String message) { AppState.instance.session.showToast(message, Toast.LENGTH_SHORT); }

    @Override
    public void showToast(String message, int length) { AppState.instance.session.showToast(message, length); }

    @Override
    public void closeScreen() {
        post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null) fragment.getActivity().finish();
            }
        });
    }

    @Override
    public void openSettings() { }

    @Override
    public void onViewReady() { }

    @Override
    public void scheduleRefresh() { }

    @Override
    public void openSearch() { }

    @Override
    public void setSaveButtonVisible(Boolean visible) { }

    @Override
    public void subscribeChannel(String channelRef) { }

    /** Text typed on the page: the channel's form list shows the forms whose name holds it. */
    @Override
    public void dispatchText(String text) { post(new DeferredLoadTask(this, text)); }

    @Override
    public void openPath(String path, String tag) { }

    /** Answered with the URL-encoded user descriptor. */
    @Override
    public void openHashedLink(String first, String second) {
        post(new TripleRunnable2(this, userData(new UserDataProvider(fragment.context).getData()), first, second));
    }

    @Override
    public void openRecord(String recordId, String ref) { }

    @Override
    public void removeMedia(int mimeId, String fieldTag) { }

    /** Answered with the URL-encoded user descriptor of that index. */
    @Override
    public void openClusterLink(String first, String second, int index) {
        post(new TripleRunnable(this, userData(new UserDataProvider(fragment.context).getData(index)), first, second));
    }

    private static String userData(String data) {
        try {
            return URLEncoder.encode(data, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public void lookupChannel(String url, String second, String third, String fourth) { }

    @Override
    public void submitForm(String first, String second, String third, String fourth) { }

    @Override
    public void addToCart(String itemCode, String itemDesc, String quantity, String price, String currency) { }
}
