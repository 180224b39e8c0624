/*
 * Answers the chat event hub's callbacks for the kast page in ContactFragment. Quick lookups and
 * notices run inside the callback itself: database checks through fresh ChannelDatabase instances,
 * notifier messages and activity launches. Work that touches views is wrapped in a runnable and
 * posted to the fragment's handler. Several callbacks first write request state into fragment
 * fields (form template, location key and value, scan values, media tag and kind), so that state
 * is on the fragment before the posted runnable or the permission-gated step runs.
 */
package app.channel.ui;

import android.content.Intent;
import android.os.Bundle;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.activities.ProfileActivity;
import com.telbeto.edusports.activities.SearchActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.utils.HashGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Routes chat events to the kast page (ContactFragment). UI work is posted to fragment.handler and silently dropped
 * while that handler is null.
 */
class EventBridge implements ChatEventHub.ChatEventListener {
    /**
     * The page that every callback reads from and writes to; its handler, ids and pending-request
     * fields are shared with the runnables, which receive this bridge.
     */
    final ContactFragment fragment;

    EventBridge(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void addToCart(String itemCode, String itemDesc, String qty, String rate, String currency) {
        // The total stored on the bag is rate times quantity, so rate "2.5" and qty "4" give
        // "10.0"; an empty rate gives "0". A non-numeric rate or qty throws NumberFormatException.
        String qAmt;
        if (!rate.isEmpty()){
            double d =  Double.parseDouble(rate);
            int q = Integer.parseInt(qty);
            d = d * q;
            qAmt = String.valueOf(d);
        } else {
            qAmt = "0";
        }

        Bundle orderData = new Bundle();
        orderData.putLong("kastServerId", fragment.kastServerId);
        orderData.putLong("channelServerId", fragment.channelServerId);
        orderData.putLong("formServerId", fragment.formId);

        orderData.putString("formXMLData", fragment.fieldXmlTemplate);
        orderData.putString("amount", qAmt);
        orderData.putString("currency", currency);
        // A zero id from addShoppingBag is reported as a currency clash, and no item row is
        // written.
        long cartItemId = new ChannelDatabase(AppCore.appState).addShoppingBag(orderData);
        if (cartItemId != 0) {
            Bundle orderitemData = new Bundle();
            orderitemData.putLong("shoppingbagid", cartItemId);
            orderitemData.putString("itemcode", itemCode);
            orderitemData.putString("itemdesc", itemDesc);
            orderitemData.putInt("quantity", Integer.parseInt(qty));
            // The item row keeps the unit rate, while the bag row above holds the multiplied
            // total.
            orderitemData.putString("amount", rate);
            orderitemData.putString("currency", currency);
            new ChannelDatabase(AppCore.appState).addShoppingBagItem(orderitemData);
            AppCore.appState.notifier.show("Added to Cart", 0);
        } else {
            AppCore.appState.notifier.show("Cannot add Different Currency", 0);
        }

        // Posted whether or not the item was added.
        if (fragment.handler!=null) fragment.handler.post(new ComposeMessageHolder(this));
    }

    @Override
    public void setFormData(String formXMLData) {
        // Stored before posting, so the load runnable and later cart entries read this template.
        fragment.fieldXmlTemplate = formXMLData;
        if (fragment.handler!=null) fragment.handler.post(new LoadRunnable(this));
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        // Marks the launch origin as Settings through the FROM extra.
        intent.putExtra("FROM", ProfileActivity.Origin.Settings.toString());
        fragment.startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        AppCore.appState.notifier.show(message, 1);
    }

    @Override
    public void showMessageIfIdle(String message) {
        // Shows only when no message is on screen, so it never replaces one already showing.
        if (!AppCore.appState.notifier.isShowing()) {
            AppCore.appState.notifier.show(message, 0);
        }
    }

    @Override
    public void openPath(String path, String tag) {
        if (fragment.handler!=null) fragment.handler.post(new PutPreferenceRunnable(this, path, tag));
    }

    @Override
    public void openChannel(String serverChannelId) {
        ChannelDatabase channelDatabase = new ChannelDatabase(AppCore.appState);
        // A zero channel id means the server id has no local subscription; the community and title
        // lookups still run with it before the check below.
        long channelId = channelDatabase.getChannelId(serverChannelId);
        long communityId = new ChannelDatabase(AppCore.appState).getCommunityId(channelId);
        String channelTitle = new ChannelDatabase(AppCore.appState).getCommunityTitle(communityId);

        if (channelId != 0) {
            fragment.openChannel(channelId, communityId, channelTitle);
        } else {
            AppCore.appState.notifier.show(fragment.getString(R.string.channel_not_subscribed), 0);
        }
    }

    @Override
    public void onViewReady() {
        // The form is shown: the kast's toolbar options follow its state.
        if (fragment.handler!=null) fragment.handler.post(new KastShowRunnable(this));
    }

    @Override
    public void onViewIdle() {

    }

    @Override
    public void scheduleRefresh() {
        // The send with the device location runs 500 ms later, not at once.
        fragment.locationPending = false;
        // Unlike setRecordField, which sets locationPending together with a key and value, this
        // clears it before the delayed post.
        if (fragment.handler!=null) fragment.handler.postDelayed(new KastPermissionRunnable(this), 500L);
    }

    @Override
    public void closeScreen() {
        // getActivity() returns null once the fragment is detached, so this needs an attached
        // fragment.
        fragment.getActivity().finish();
    }

    @Override
    public void subscribeChannel(String serverChannelId) {

    }

    @Override
    public void markAttendance(String attendance, String description) {

    }

    @Override
    public void lookupChannel(String path, String oaRef, String tag, String gRef) {
        // The runnable takes its arguments as path, tag, oaRef, gRef, not in this method's order.
        if (fragment.handler!=null) fragment.handler.post(new ChannelLookupRunnable(this, path, tag, oaRef, gRef));
    }

    @Override
    public void setRecordField(String recFieldName, String code) {
        fragment.locationKey = recFieldName;
        fragment.locationValue = code;
        fragment.locationPending = true;
        if (fragment.handler!=null) fragment.handler.post(new KastPermissionRunnable2(this));
    }

    @Override
    public void openHashedLink(String channelId, String cons) {
        // UTF-8 is always available in Java, so the catch is not expected to run; if it did, the
        // empty string would still be posted.
        String escapedURL = "";
        try {
            HashGenerator hashGen = new HashGenerator(AppCore.appState);
            String hashTime = hashGen.getTimeHash();
            escapedURL = URLEncoder.encode(hashTime, "UTF-8");
            // URLEncoder uses form encoding, turning a space into "+"; this swaps it for "%20", so
            // "a b" becomes "a%20b".
            escapedURL = escapedURL.replace("+","%20");
        } catch (UnsupportedEncodingException exceptionUnsupportedEncoding) {  }
        if (fragment.handler!=null) fragment.handler.post(new ChannelRunnable(this, escapedURL, channelId, cons));
    }

    @Override
    public void openForm(String recFieldName, String code) {
        ChannelDatabase channelDatabase = new ChannelDatabase(AppCore.appState);
        // recFieldName is used as the server channel id, and code as the form code.
        long channelId = channelDatabase.getChannelId(recFieldName);
        long communityId = new ChannelDatabase(AppCore.appState).getCommunityId(channelId);
        long formId = new ChannelDatabase(AppCore.appState).getFormId(code);

        // Checks run in order: subscribed, allowed to submit, form found; the first failure shows
        // its own message and stops.
        if (new ChannelDatabase(fragment.getContext()).isSubscribed(communityId)) {
            if (new ChannelDatabase(fragment.getContext()).canSubmitForm(communityId)) {
                ChannelItem form = new ChannelDatabase(AppCore.appState).getForm(formId, communityId);
                if (form !=null) {
                    fragment.openLinkedForm(form, communityId);
                } else {
                    AppCore.appState.notifier.show(fragment.getString(R.string.form_not_found), 0);
                }
            } else {
                //Conditions not met, show msg
                AppCore.appState.notifier.show(fragment.getString(R.string.form_cannot_submit), 0);
            }
        } else {
            AppCore.appState.notifier.show(fragment.getString(R.string.channel_not_subscribed), 0);
        }
    }

    @Override
    public void openRecord(String recId, String gRef) {
        if (fragment.handler!=null) fragment.handler.post(new RecordRequestRunnable(this, recId, gRef));
    }

    @Override
    public void refresh() {
        if (fragment.handler!=null) fragment.handler.post(new ResultsRefreshRunnable(this));
    }

    @Override
    public void setLocationAlert(String channelId, String alertType) {
        // The scan values and pending flag are set before the permission check (105), so they stay
        // on the fragment when the scanner is not opened here.
        fragment.scanValue = channelId;
        fragment.scanType = alertType;
        fragment.scanPending = true;
        // The cast requires the host activity to be a KastActivity.
        if (((KastActivity)fragment.getActivity()).checkPermission(105)) fragment.openScanner();
    }

    @Override
    public void saveForm(final String path, final String tag, final String oaRef, final String key) {
        // The runnable receives oaRef first, then path, tag and key.
        if (fragment.handler!=null) fragment.handler.post(new FormSaveRunnable(EventBridge.this, oaRef, path, tag, key));
    }

    @Override
    public void dispatchText(String text) {
        if (fragment.handler!=null) fragment.handler.post(new TextDispatchRunnable(EventBridge.this, text));
    }

    @Override
    public void requestCode(String codeReq) {
        if (fragment.handler!=null) fragment.handler.post(new ReplyDispatchRunnable(this, codeReq));

    }

    @Override
    public void openSearch() {
        // Only search mode 0 opens anything; app type 8 opens the gallery home on its
        // subscribed-channel fragment instead of search.
        if (AppSettings.searchMode == 0) {
            Intent intent;
            if (AppSettings.appType != 8) { //Not Gallery
                intent = new Intent(fragment.requireContext(), SearchActivity.class);
            } else {
                intent = new Intent(fragment.requireContext(), GalleryHomeActivity.class);
                intent.putExtra("FragmentToPlace", "SubscribedChannel");
            }
            fragment.startActivity(intent);
        }
    }

    @Override
    public void setSaveButtonVisible(Boolean visibility) {
        // The boxed Boolean is handed on unchanged to the runnable.
        if (fragment.handler!=null) fragment.handler.post(new EventBridgeSaveToggleRunnable(EventBridge.this, visibility));
    }

    @Override
    public void removeMedia(int mimeId, String fieldTag) {

    }

    @Override
    public void pickMedia(int mimeId, String fieldTag) {
        fragment.pendingTag = fieldTag;
        fragment.mediaKind = mimeId;
        // The tag and kind are stored before the permission check (103). Action 0 (camera or
        // library) is passed here.
        if (((KastActivity)fragment.getActivity()).checkPermission(103)) fragment.handleAttachChoice(mimeId, 0);
    }

    @Override
    public void pickMediaWithLimit(int mimeId, String fieldTag, int maxLength) {
        fragment.pendingTag = fieldTag;
        fragment.mediaKind = mimeId;
        fragment.mediaAction = maxLength;
        // Same as pickMedia, but the action is stored and passed to the picker.
        if (((KastActivity)fragment.getActivity()).checkPermission(103)) fragment.handleAttachChoice(mimeId, maxLength);
    }

    @Override
    public void openClusterLink(String clusName, String clusCode, int clusLimit) {
        String escapedURL = "";
        try {
            HashGenerator hashGen = new HashGenerator(AppCore.appState);
            // Same flow as openHashedLink, but the hash comes from the cluster limit, and clusName
            // and clusCode fill the channel id and cons slots.
            String hashTime = hashGen.getClusterHash(clusLimit);
            escapedURL = URLEncoder.encode(hashTime, "UTF-8");
            escapedURL = escapedURL.replace("+","%20");
        } catch (UnsupportedEncodingException exceptionUnsupportedEncoding) {  }
        if (fragment.handler!=null) fragment.handler.post(new ChannelRunnable(this, escapedURL, clusName, clusCode));
    }

    @Override
    public void openKast(long channelId) {
        // Nothing happens when the requested id matches the kast already shown; otherwise a local
        // kast id of 0 means none is stored, and a message is shown.
        if (fragment.kastServerId != channelId) {
            long kastId = new ChannelDatabase(AppCore.appState).getKastId(channelId);
            if(kastId != 0) {
                fragment.openKast(kastId, 0L);
            } else {
                AppCore.appState.notifier.show(fragment.getString(R.string.no_kast_found), 0);
            }
        }
    }

    @Override
    public void showToast(String message, int length) {
        // Goes through the app core's toast rather than the notifier used by the other callbacks.
        AppCore.AppState.core.showToast(message, length);
    }

    @Override
    public void submitForm(String formXMLData, String oaRef, String description, String key) {

    }
}
