/*
 * Receives chat events for the profile screen and turns each one into work on the activity. UI
 * work is wrapped in small Runnables and posted to the activity's handler, and each post is
 * guarded by a null check, so an event that arrives while the handler is null is dropped. Data
 * lookups go straight to new ChannelDatabase instances built on AppCore.AppState. Some callbacks
 * first store values in activity fields (alert, pending-request or peer data) before posting or
 * checking a permission. Several events have empty bodies.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.utils.LinkGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class ProfileCallbacks implements ChatEventHub.ChatEventListener {
    final ProfileActivity activity;

    ProfileCallbacks(ProfileActivity activity) {
        this.activity = activity;
    }


    /**
     * Empty bodies here and in the other no-op overrides mean these events have no effect on this
     * screen.
     */
    @Override
    public void showToast(String errMsg, int toaster) {

    }

    @Override
    public void openSettings() {

    }

    @Override
    public void onViewReady() {

    }


    @Override
    public void subscribeChannel(String errMsg) {

    }

    @Override
    public void removeMedia(int code, String text) {

    }

    @Override
    public void openPath(String mRosterId, String mRosterName) {
        // Posting hands the roster update to the handler's thread. With no handler, the event is
        // dropped without notice.
        if (activity.handler != null) {
            activity.handler.post(new RosterUpdateRunnable(this, mRosterId, mRosterName));
        }
    }

    @Override
    public void submitForm(String owner, String code, String desc, String userid) {

    }

    @Override
    public void openRecord(String channel, String message) {
        if (activity.handler != null) {
            activity.handler.post(new StringPairRunnable(this, channel, message));
        }
    }

    @Override
    public void setFormData(String errMsg) {
        // statusText is written to the shared chat state before the post, because the posted
        // StatusTextRunnable receives only this listener and not the message.
        AppCore.AppState.notifier.chatState.statusText = errMsg;
        if (activity.handler != null) {
            activity.handler.post(new StatusTextRunnable(this));
        }
    }

    @Override
    public void lookupChannel(String first, String second, String third, String fourth) {
        if (activity.handler != null) {
            // The arguments reach the runnable in the order first, third, second, fourth, so the
            // middle two are swapped.
            activity.handler.post(new StringQuadRunnable(this, first, third, second, fourth));
        }
    }

    /**
     * @param itemCode   the item code
     * @param itemDesc  item description
     * @param quantity  item quantity
     * @param amntStr   item price
     * @param currency  currency
     */
    @Override
    public void addToCart(String itemCode, String itemDesc, String quantity, String amntStr, String currency) {

        /// Get Amount
        String amount = "0";
        // An empty price leaves the total at "0". Otherwise total = price × quantity; for example,
        // amntStr "2.5" and quantity "3" give "7.5". A non-numeric price or quantity throws
        // NumberFormatException.
        if (!amntStr.isEmpty()) {
            double preamnt =  Double.parseDouble(amntStr);
            double qty = Integer.parseInt(quantity);
            amount = String.valueOf(preamnt * qty);
        }

        Bundle data = new Bundle();
        data.putString("amount", amount);
        data.putString("currency", currency);

        // Store into Shopping Bag Entry
        ChannelDatabase rloster = new ChannelDatabase(AppCore.AppState);
        // The bag is inserted first to get the id that the cart item links to. An id of 0 is
        // treated as refusal and reported as a currency mismatch.
        long shopbagId = rloster.insertShoppingBag(data);


        if (shopbagId != 0) {
            // Add to shopping cart Bag
            Bundle datain = new Bundle();
            datain.putLong("shoppingbagid", shopbagId);
            datain.putString("itemcode",itemCode);
            datain.putString("itemdesc",itemDesc);
            datain.putInt("quantity",Integer.parseInt(quantity));
            // The cart row keeps the unit price string, while the bag holds the computed total.
            datain.putString("amount",amntStr);
            datain.putString("currency",currency);

            // Store into Shopping Cart
            rloster = new ChannelDatabase(AppCore.AppState);
            rloster.insertCartItem(datain);


            // Notify
            AppCore.AppState.notifier.showToast("Added to Cart", 0);
        } else {
            AppCore.AppState.notifier.showToast("Cannot add Different Currency", 0);
        }

    }

    @Override
    public void showMessageIfIdle(String mCmd) {
        // The message shows only when the notifier is not busy; otherwise it is dropped.
        if (!AppCore.AppState.notifier.isBusy()) {
            AppCore.AppState.notifier.showToast(mCmd, 0);
        }
    }

    @Override
    public void onViewIdle() {

    }

    @Override
    public void scheduleRefresh() {
        // The refresh is posted with a delay of 1000 ms, unlike refresh(), which posts at once.
        if (activity.handler != null)
            activity.handler.postDelayed(new DelayedRefreshRunnable(this), 1000);
    }

    @Override
    public void refresh() {
        if (activity.handler != null) {
            activity.handler.post(new RefreshRunnable(this));
        }
    }


    @Override
    public void markAttendance(String docId, String hashkey) {
    }

    @Override
    public void requestCode(String command) {
    }

    /**
     * open the read only channel view
     */
    @Override
    public void openChannel(String mSender) {
        // Open the view page for users
        long mRosterId = new ChannelDatabase(AppCore.AppState).getRosterId(mSender);
        // All three lookups run before the check. A roster id of 0 means the sender is not in the
        // roster, and the toast reports that the channel is not subscribed.
        long ACID = new ChannelDatabase(AppCore.AppState).getAccountId(mRosterId);
        String rosterName = new ChannelDatabase(AppCore.AppState).getRosterName(ACID);

        //Check its already exists in roster list
        if (mRosterId != 0) {
            activity.openChannelView(mRosterId, ACID, rosterName);
        } else {
            AppCore.AppState.notifier.showToast(activity.getString(R.string.channel_not_subscribed), 0);
        }
    }

    @Override
    public void showMessage(String message) {
        AppCore.AppState.notifier.showToast(message, 1);
    }


    /**
     * @param mFormKeyCode the form preview key code
     * @param mUser the initiating user
     */
    @Override
    public void openHashedLink(String mFormKeyCode, String mUser) {
        // Encode URL
        String encodedSrc = "";

        try {
            // URLEncoder encodes spaces as "+", so replacing "+" with "%20" gives percent-encoded
            // spaces. If UTF-8 were unsupported, the exception is ignored and encodedSrc stays
            // empty.
            encodedSrc = URLEncoder.encode(new LinkGenerator(AppCore.AppState).createLink(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) { }

        if (activity.handler != null) {
            activity.handler.post(new FormPreviewRunnable(this, encodedSrc, mFormKeyCode, mUser));
        }

    }

    @Override
    public void openForm(String channelName, String formKeyCode) {
        // Open the form view for users
        long mRosterId = new ChannelDatabase(AppCore.AppState).getRosterId(channelName);
        long ACID = new ChannelDatabase(AppCore.AppState).getAccountId(mRosterId);
        long formid = new ChannelDatabase(AppCore.AppState).getFormId(formKeyCode);



        //Check its already exists in roster list
        if (new ChannelDatabase(AppCore.AppState).isSubscribed(ACID)) {
            if (new ChannelDatabase(AppCore.AppState).canSubmitForm(ACID)) {
                // Open Preview Form
                ChannelItem form = new ChannelDatabase(AppCore.AppState).getForm(formid, ACID);
                if (form != null) {
                    ProfileActivity.openForm(activity, form, ACID);
                } else {
                    AppCore.AppState.notifier.showToast(activity.getString(R.string.form_not_found), 0);
                }
            } else {
                // Form Access Restricted
                AppCore.AppState.notifier.showToast(activity.getString(R.string.form_cannot_submit), 0);
            }
        } else {
            AppCore.AppState.notifier.showToast(activity.getString(R.string.channel_not_subscribed), 0);
        }
    }

    @Override
    public void closeScreen() {
        // Closes the screen through the activity's activityInstance reference.
        activity.activityInstance.finish();
    }

    @Override
    public void setLocationAlert(String source, String name) {
        // The request is stored and marked pending before the permission check. It therefore stays
        // recorded when checkPermission(105) returns false and runPendingRequest is skipped.
        activity.pendingSource = source;
        activity.pendingName = name;
        activity.hasPendingRequest = true;
        if (activity.checkPermission(105)) {
            activity.runPendingRequest();
        }
    }

    /**
     * @param Id    alert id
     * @param Text alert text
     */
    @Override
    public void pickMedia(int Id, String Text) {
        activity.alertText = Text;
        activity.alertId = Id;
        // alertShown is reset for the new alert. The alert shows now only if checkPermission(103)
        // passes, with 0 in the place where pickMediaWithLimit passes its channel id.
        activity.alertShown = false;
        if (activity.checkPermission(103)) {
            activity.showAlert(activity.alertId, 0);
        }
     }


    @Override
    public void setRecordField(String mRpeer, String mKlist) {
        // The peer and key list are stored on the activity because PeerInfoRunnable is given only
        // this listener.
        activity.remotePeer = mRpeer;
        activity.keyList = mKlist;

        if (activity.handler != null) {
            activity.handler.post(new PeerInfoRunnable(this));
        }

    }

    /**
     * @param Id    alert id
     * @param Text alert text
     * @param CID   channel id
     */
    @Override
    public void pickMediaWithLimit(int Id, String Text, int CID) {
        activity.alertText = Text;
        activity.alertId = Id;
        // Same flow as pickMedia, except that the channel id is kept on the activity and passed to
        // showAlert.
        activity.alertChannelId = CID;
        activity.alertShown = false;
        if (activity.checkPermission(103)) {
            activity.showAlert(activity.alertId, activity.alertChannelId);
        }
    }

    @Override
    public void openSearch() {
        // Search opens only in cabinet mode 0. App type 8 opens the gallery home with the
        // SubscribedChannel fragment extra instead of the search screen.
        if (AppSettings.cabinetMode == 0) {
            Intent searchkast;
            if (AppSettings.appType != 8) {
                searchkast = new Intent(activity.activityInstance, SearchActivity.class);
            } else {
                searchkast = new Intent(activity.activityInstance, GalleryHomeActivity.class);
                searchkast.putExtra("FragmentToPlace", "SubscribedChannel");
            }
            activity.startActivity(searchkast);
        }
    }

    @Override
    public void dispatchText(String message) {
        if (activity.handler != null) {
            activity.handler.post(new MessageRunnable(this, message));
        }
    }

    @Override
    public void setSaveButtonVisible(Boolean online) {
        // onlineStatus is updated at once, even when no handler exists to post the UI change.
        activity.onlineStatus = online;
        if (activity.handler != null) {
            activity.handler.post(new OnlineStatusRunnable(this, online));
        }
    }


    @Override
    public void openClusterLink(String key, String name, int type) {
        // Encode URL
        String encodedSrc = "";

        try {
            // Same encoding as openHashedLink, but the link is built for the given type.
            encodedSrc = URLEncoder.encode(new LinkGenerator(AppCore.AppState).createLinkForType(type), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) { }

        if (activity.handler != null) {
            activity.handler.post(new LinkRunnable(this, encodedSrc, key, name));
        }
    }

    @Override
    public void openKast(long kastRef) {
        long kastId = new ChannelDatabase(AppCore.AppState).getKastId(kastRef);
        // A kast id of 0 means no local kast matches the reference.
        if (kastId != 0) {
            activity.openKast(kastId);
        } else {
            AppCore.AppState.notifier.showToast(activity.getString(R.string.no_kast_found), 0);
        }
    }

    @Override
    public void saveForm(String atitle, String admsg, String imgsrc, String acode) {
        if (activity.handler != null) {
            // The arguments reach AlertRunnable with the image source first, then the title,
            // message and code.
            activity.handler.post(new AlertRunnable(this, imgsrc, atitle, admsg, acode));
        }
    }

}
