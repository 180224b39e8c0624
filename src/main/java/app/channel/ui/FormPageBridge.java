package app.channel.ui;

import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatEventHub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What the bridges of the three form pages share (FormViewCallback for FormListFragment, FormCallback
 * for FormThemeFragment, SurveyFormCallback for ContactFragment): the page's calls arrive on its
 * thread and screen work is posted to the page's handler; the toasts, closing the screen, and
 * opening a linked kast, channel or form of a subscribed channel. Calls a page has no use for stay
 * empty.
 */
abstract class FormPageBridge implements ChatEventHub.ChatEventListener {
    final Fragment page;

    FormPageBridge(Fragment page) {
        this.page = page;
    }

    /** The page's handler; null until the page has its view. */
    abstract Handler handler();

    abstract void showKast(long kastId);

    abstract void showChannel(long channelId, long serverChannelId, String name);

    /** A form of a subscribed channel the page opens for a post. */
    abstract void composeWith(ChannelItem form, long serverChannelId);

    void post(Runnable r) {
        Handler handler = handler();
        if (handler != null) handler.post(r);
    }

    @Override
    public void openKast(long serverKastId) {
        final long kastId = new ChannelDatabase(AppCore.AppState).getKastIdByServerId(serverKastId);
        post(new Runnable() {
            @Override
            public void run() {
                if (kastId != 0) showKast(kastId);
                else showToast(page.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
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
                if (channelId != 0) showChannel(channelId, serverChannelId, name);
                else showToast(page.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
            }
        });
    }

    /** Compose a post with a form of a subscribed channel (channel by server id or handle, form by code). */
    @Override
    public void openForm(String channelRef, String formCode) {
        ChannelDatabase db = new ChannelDatabase(AppCore.AppState);
        final long serverChannelId = db.getServerChannelId(db.findChannelId(channelRef));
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
                if (found != null) composeWith(found, serverChannelId);
                else showToast(page.getString(text), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void showMessage(String message) { showToast(message, Toast.LENGTH_LONG); }

    @Override
    public void showMessageIfIdle(String message) { showToast(message, Toast.LENGTH_SHORT); }

    @Override
    public void showToast(String message, int length) { AppCore.AppState.core.showToast(message, length); }

    @Override
    public void closeScreen() {
        post(new Runnable() {
            @Override
            public void run() {
                if (page.getActivity() != null) page.getActivity().finish();
            }
        });
    }

    /** The user descriptor as the page takes it: URL-encoded, spaces as %20. */
    static String userData(String data) {
        try {
            return URLEncoder.encode(data, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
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

    @Override
    public void dispatchText(String text) { }

    @Override
    public void openPath(String path, String tag) { }

    @Override
    public void openHashedLink(String first, String second) { }

    @Override
    public void openRecord(String recordId, String ref) { }

    @Override
    public void removeMedia(int mimeId, String fieldTag) { }

    @Override
    public void openClusterLink(String first, String second, int index) { }

    @Override
    public void lookupChannel(String url, String second, String third, String fourth) { }

    @Override
    public void submitForm(String first, String second, String third, String fourth) { }

    @Override
    public void addToCart(String itemCode, String itemDesc, String quantity, String price, String currency) { }
}
