/*
 * Bridges the intro form's script calls to IntroFormDialog. Most calls are wrapped in a Runnable
 * and posted to the dialog's handler. setRecordField, removeMedia and the message calls run
 * directly on the calling thread. The dialog is the shared state: the picker, location and scan
 * calls first leave their field's key on it (mediaCaption, pendingValue, formKey), then start work
 * whose result arrives later. Lookups use a new ChannelDatabase per call. A local id of 0 means
 * the kast or channel is not on the device, and that case ends in a toast instead of navigation.
 */
package app.intro.form;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.channel.model.ChannelItem;

import com.google.android.gms.maps.model.LatLng;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.ScannerActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppState;
import com.telbeto.edusports.utils.ChatEventHub;

/**
 * The intro form's script bridge in the dialog. Calls arrive on the script's thread, so each is
 * run on the dialog's handler. Media types are the form's: 1 image, 2 video, 3 audio, 4 document.
 */
class FormCallbackListener implements ChatEventHub.ChatEventListener {
    /**
     * Every callback reads or writes this dialog's package-visible fields, so the dialog must
     * outlive the form that calls in.
     */
    final IntroFormDialog dialog;
    final View view;

    FormCallbackListener(IntroFormDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    /**
     * When the dialog has no handler, the runnable is dropped and the call has no effect at all.
     */
    private void post(Runnable r) {
        if (dialog.mainHandler != null) dialog.mainHandler.post(r);
    }

    /**
     * Each call builds a new ChannelDatabase on the app-wide AppState.instance context, so one
     * callback such as openForm opens several.
     */
    private ChannelDatabase db() {
        return new ChannelDatabase(AppState.instance);
    }

    /** The form's answer to submit: its data is the intro that goes with the subscription. */
    @Override
    public void setFormData(final String formXmlData) {
        post(new Runnable() {
            @Override
            public void run() {
                // The result goes to the caller before the dialog closes; with no callback set,
                // the dialog still closes and the data is not delivered.
                if (dialog.callback != null) dialog.callback.onResult(formXmlData);
                // dismissAllowingStateLoss lets the close go through even after the host has saved
                // its state, where a plain dismiss would throw.
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void pickMedia(int mimeId, String fieldTag) {
        // Same as pickMediaWithLimit with a limit of 0.
        pickMediaWithLimit(mimeId, fieldTag, 0);
    }

    @Override
    public void pickMediaWithLimit(final int mimeId, final String fieldTag, int maxLength) {
        post(new Runnable() {
            @Override
            public void run() {
                // Type and caption are set before the switch, so an id outside 1 to 4 still
                // overwrites them but opens no picker.
                dialog.mediaType = mimeId;
                dialog.mediaCaption = fieldTag;
                switch (mimeId) {
                    case 1: dialog.showPhotoOptions(); break;
                    case 2: dialog.openVideoPicker(); break;
                    case 3: dialog.openAudioPicker(); break;
                    case 4: dialog.openDocumentBrowser(); break;
                }
            }
        });
    }

    /** The location of a field: the last fix, else a new one is asked for (LocationReceiver fills it in). */
    @Override
    public void setLocationAlert(final String fieldKey, final String handle) {
        post(new Runnable() {
            @Override
            public void run() {
                // With a known fix, the field is filled at once with the coordinates as decimal
                // strings, and no progress dialog or new request is made.
                LatLng last = dialog.getLastLocation();
                if (last != null) {
                    dialog.submitLocation(fieldKey, handle, String.valueOf(last.latitude), String.valueOf(last.longitude));
                    return;
                }
                // These pending values are what LocationReceiver checks; it ignores location
                // broadcasts while pendingValue is empty.
                dialog.pendingValue = fieldKey;
                dialog.pendingTitle = handle;
                // A single progress dialog is created on first need and reused for later location
                // requests.
                if (dialog.progressDialog == null) dialog.progressDialog = new ProgressDialog(dialog.context);
                dialog.progressDialog.setMessage(dialog.context.getString(R.string.loading_alert));
                dialog.progressDialog.show();
                AppState.instance.requestLocation();
            }
        });
    }

    /** Scan a code into the field (result 401). */
    @Override
    public void requestCode(final String fieldKey) {
        post(new Runnable() {
            @Override
            public void run() {
                // The field key and scanning flag are set before the scanner starts, so they are
                // in place when result 401 comes back.
                dialog.formKey = fieldKey;
                dialog.scanning = true;
                dialog.startActivityForResult(new Intent(dialog.context, ScannerActivity.class), 401);
            }
        });
    }

    @Override
    public void openKast(final long serverKastId) {
        post(new Runnable() {
            @Override
            public void run() {
                // Maps the server's kast id to the local one; 0 means the kast is not stored, and
                // the user gets a toast.
                long kastId = db().findKastId(serverKastId);
                if (kastId != 0) dialog.openKast(kastId, 0);
                else showToast(dialog.context.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void openChannel(final String channelRef) {
        post(new Runnable() {
            @Override
            public void run() {
                // A channelRef that matches no local channel gives 0, which is shown as not
                // subscribed.
                long channelId = db().findChannelId(channelRef);
                long serverChannelId = db().getServerChannelId(channelId);
                if (channelId != 0) dialog.openChannel(channelId, serverChannelId, db().getChannelName(serverChannelId));
                else showToast(dialog.context.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void openForm(final String channelRef, final String formCode) {
        post(new Runnable() {
            @Override
            public void run() {
                // Both lookups run before any check, and the checks go in a fixed order:
                // subscription, then submit rights, then the form. So for an unsubscribed channel
                // the user hears "not subscribed" even when the form is also missing.
                long serverChannelId = db().getServerChannelId(db().findChannelId(channelRef));
                ChannelItem form = db().findForm(db().findFormId(formCode), serverChannelId);
                if (!db().isSubscribed(serverChannelId)) showToast(dialog.context.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
                else if (!db().canSubmitForms(serverChannelId)) showToast(dialog.context.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
                else if (form == null) showToast(dialog.context.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                else dialog.openComposeMessage(form, serverChannelId);
            }
        });
    }

    /** A value the form keeps for later (the dialog's "IntroFormDialog" preferences). */
    @Override
    public void setRecordField(String key, String value) {
        // Saved directly on the calling thread, not through the handler.
        dialog.saveValue(key, value);
    }

    /** The form asks back a kept value. */
    @Override
    public void submitForm(final String fieldId, final String value, final String formId, final String fieldVal) {
        post(new Runnable() {
            @Override
            public void run() {
                // The dialog answers the form with the value kept under these keys.
                dialog.submitForm(fieldId, value, formId, fieldVal);
            }
        });
    }

    @Override
    public void removeMedia(int mimeId, String fieldTag) {
        // Only the saved value under the field tag is removed; mimeId plays no part here.
        dialog.removeSavedValue(fieldTag);
    }

    @Override
    public void closeScreen() {
        post(new Runnable() {
            @Override
            public void run() {
                // Closes without a result, so dialog.callback is not called.
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void showMessage(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void showMessageIfIdle(String message) {
        // The message is dropped while commonUtils reports it is busy.
        if (!AppState.instance.commonUtils.isBusy()) showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showToast(String message, int length) {
        // All toasts of this bridge go through the app-wide commonUtils, whatever thread they come
        // from.
        AppState.instance.commonUtils.showToast(message, length);
    }

    // Calls of the form that have no part in an intro.
    @Override public void openSettings() {}
    @Override public void onViewReady() {}
    @Override public void onViewIdle() {}
    @Override public void scheduleRefresh() {}
    @Override public void refresh() {}
    @Override public void openSearch() {}
    @Override public void setSaveButtonVisible(Boolean visible) {}
    @Override public void subscribeChannel(String channelRef) {}
    @Override public void dispatchText(String text) {}
    @Override public void openPath(String path, String tag) {}
    @Override public void markAttendance(String first, String second) {}
    @Override public void openHashedLink(String first, String second) {}
    @Override public void openRecord(String recordId, String ref) {}
    @Override public void openClusterLink(String first, String second, int index) {}
    @Override public void lookupChannel(String url, String second, String third, String fourth) {}
    @Override public void saveForm(String first, String second, String third, String fourth) {}
    @Override public void addToCart(String itemCode, String itemDesc, String quantity, String price, String currency) {}
}
