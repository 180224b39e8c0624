/*
 * Adapts the form page's callbacks to ContactFragment. Most overrides hand a Runnable to the
 * inherited post, and all fragment state is changed only inside that Runnable. Several of them
 * first copy their arguments into fragment fields such as pendingTag, locationKey or scanValue,
 * and only then run checkPermission with 103, 104 or 105. Those fields are therefore set whether
 * or not the action starts at once. The payment path saves a Bundle through ChannelDatabase before
 * opening the gateway with that same Bundle.
 */
package app.channel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * The survey form's calls for ContactFragment; what the form pages share is in FormPageBridge.
 */
class SurveyFormCallback extends FormPageBridge {
    final ContactFragment fragment;

    SurveyFormCallback(ContactFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    /**
     * Supplies the fragment's own handler to FormPageBridge.
     */
    @Override
    Handler handler() { return fragment.handler; }

    /**
     * This override and the next two forward straight to ContactFragment without posting; showKast
     * always passes 0 as openKast's second argument.
     */
    @Override
    void showKast(long kastId) { fragment.openKast(kastId, 0); }

    @Override
    void showChannel(long channelId, long serverChannelId, String name) { fragment.openChannel(channelId, serverChannelId, name); }

    @Override
    void composeWith(ChannelItem form, long serverChannelId) { fragment.openLinkedForm(form, serverChannelId); }

    /** The filled form (field XML): kept as a draft, or confirmed and sent. */
    @Override
    public void setFormData(final String fieldXml) {
        post(new Runnable() {
            @Override
            public void run() {
                // The XML is stored on the fragment before either branch runs.
                fragment.fieldXmlTemplate = fieldXml;
                // Only a saveAsDraft value of 1 saves a draft; any other value goes to
                // confirmSubmit with an empty string.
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
                // Reuses the Send button's listener. Passing a null view works because, when built
                // with a ContactFragment, SubmitClickListener2 never reads its view.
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
                // Clears locationPending before calling submitWithLocation, whereas setRecordField
                // sets it to true and calls sendWithLocation; both depend on checkPermission(104).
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
                // The key and value are kept on the fragment even when the permission check
                // returns false.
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
                // scanValue, scanType and scanPending are set before checkPermission(105), so they
                // stay set when openScanner is not reached.
                if (fragment.checkPermission(105)) fragment.openScanner();
            }
        });
    }

    /**
     * Forwards with action 0 and the same kind and tag.
     */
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
                // The three choices are stored first; handleAttachChoice receives kind and action
                // only when checkPermission(103) returns true.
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
                // gwTransId and itemJsonArray start empty and paymentStatus starts at 0, while
                // formSubmitStatus is 1.
                payment.putString("gwTransId", "");
                payment.putInt("paymentStatus", 0);
                payment.putInt("formSubmitStatus", 1);
                payment.putString("amount", amount);
                payment.putString("currency", currency);
                payment.putInt("paymentType", 1);
                payment.putString("itemJsonArray", "");
                // The row is saved before openPayment, so the stored Bundle and the one passed on
                // are the same object.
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
                // The order changes: key moves to first place, followed by a, b and d. For
                // example, saveForm("x", "y", "k", "z") calls sendFormValues("k", "x", "y", "z").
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
                // hide is a boxed Boolean, so a null value throws NullPointerException when it is
                // unboxed in the ternary.
                fragment.rootView.findViewById(R.id.saveForm).setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        });
    }
}
