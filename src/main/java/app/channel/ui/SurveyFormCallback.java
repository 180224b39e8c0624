package app.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatEventHub;

/**
 * The survey form's calls for ContactFragment. They arrive on the page's thread; screen work is
 * posted to fragment.handler. Calls the fragment has no use for are left empty.
 */
class SurveyFormCallback implements ChatEventHub.ChatEventListener {
    final ContactFragment fragment;

    SurveyFormCallback(ContactFragment fragment) {
        this.fragment = fragment;
    }

    private void post(Runnable r) {
        if (fragment.handler != null) fragment.handler.post(r);
    }

    /** The filled form (field XML): kept as a draft, or confirmed and sent. */
    @Override
    public void setFormData(final String fieldXml) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.fieldXmlTemplate = fieldXml;
                if (fragment.saveAsDraft == 1) fragment.saveDraft();
                else fragment.confirmSubmit("");
            }
        });
    }

    /** The page's own Send button. */
    @Override
    public void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                new SubmitClickListener2(fragment).onClick(null);
            }
        });
    }

    /** Send once the device location is known (sent as lat / lon). */
    @Override
    public void onViewIdle() {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.locationPending = false;
                if (fragment.checkPermission(104)) fragment.submitWithLocation();
            }
        });
    }

    /** A location field. */
    @Override
    public void setRecordField(final String key, final String key2) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.locationKey = key;
                fragment.locationValue = key2;
                fragment.locationPending = true;
                if (fragment.checkPermission(104)) fragment.sendWithLocation();
            }
        });
    }

    /** A barcode field. */
    @Override
    public void setLocationAlert(final String key, final String key2) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.scanValue = key;
                fragment.scanType = key2;
                fragment.scanPending = true;
                if (fragment.checkPermission(105)) fragment.openScanner();
            }
        });
    }

    @Override
    public void pickMedia(int kind, String tag) { pickMediaWithLimit(kind, tag, 0); }

    /** A media field: kind 1 image, 2 video, 3 audio, 4 document; action 0 asks camera or library. */
    @Override
    public void pickMediaWithLimit(final int kind, final String tag, final int action) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.pendingTag = tag;
                fragment.mediaKind = kind;
                fragment.mediaAction = action;
                if (fragment.checkPermission(103)) fragment.handleAttachChoice(kind, action);
            }
        });
    }

    /** Payment of the form (paymentType 1): the row is kept, then the gateway opens. */
    @Override
    public void submitForm(final String transId, final String amount, final String currency, final String fieldXml) {
        post(new Runnable() {
            @Override
            public void run() {
                Bundle payment = new Bundle();
                payment.putLong("kastServerId", fragment.kastServerId);
                payment.putLong("channelServerId", fragment.channelServerId);
                payment.putLong("formServerId", fragment.formId);
                payment.putString("formXMLData", fieldXml);
                payment.putString("lkTransId", transId);
                payment.putString("gwTransId", "");
                payment.putInt("paymentStatus", 0);
                payment.putInt("formSubmitStatus", 1);
                payment.putString("amount", amount);
                payment.putString("currency", currency);
                payment.putInt("paymentType", 1);
                payment.putString("itemJsonArray", "");
                new ChannelDatabase(AppCore.AppState).saveBundle(payment);
                fragment.openPayment(payment);
            }
        });
    }

    /** Keep a value for the page. */
    @Override
    public void markAttendance(final String key, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.putPreference(key, value);
            }
        });
    }

    /** Hand back a kept value: applyStoredValue(a, b, key, saved, d). */
    @Override
    public void saveForm(final String a, final String b, final String key, final String d) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.sendFormValues(key, a, b, d);
            }
        });
    }

    /** Forget a kept value. */
    @Override
    public void requestCode(final String key) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.removePreference(key);
            }
        });
    }

    /** true hides the Send button, false shows it. */
    @Override
    public void setSaveButtonVisible(final Boolean hide) {
        post(new Runnable() {
            @Override
            public void run() {
                fragment.rootView.findViewById(R.id.saveForm).setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void openKast(long serverKastId) {
        final long kastId = new ChannelDatabase(AppCore.AppState).getKastIdByServerId(serverKastId);
        post(new Runnable() {
            @Override
            public void run() {
                if (kastId != 0) fragment.openKast(kastId, 0);
                else AppCore.AppState.deviceHelper.showToast(fragment.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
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
                if (channelId != 0) fragment.openChannel(channelId, serverChannelId, name);
                else AppCore.AppState.deviceHelper.showToast(fragment.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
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
                if (found != null) fragment.openLinkedForm(found, serverChannelId);
                else AppCore.AppState.deviceHelper.showToast(fragment.getString(text), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void showMessage(String message) { AppCore.AppState.deviceHelper.showToast(message, Toast.LENGTH_LONG); }

    @Override
    public void showMessageIfIdle(String message) { AppCore.AppState.deviceHelper.showToast(message, Toast.LENGTH_SHORT); }

    @Override
    public void showToast(String message, int length) { AppCore.AppState.deviceHelper.showToast(message, length); }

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
    public void addToCart(String itemCode, String itemDesc, String quantity, String price, String currency) { }
}
