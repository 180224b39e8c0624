/*
 * Receives chat events from ChatEventHub and turns them into actions on the compose-message
 * activity. Many events store their arguments on the activity and post a runnable to its handler,
 * skipping the post when the handler is null. Others query ChannelDatabase, start activities or
 * show toasts through the app manager directly. The activity's fields act as shared state, such as
 * chatExtra, statusText, chatId and the pending payment values, and they are written here before
 * any runnable is posted. In openKast, openChannel, openForm and addToCart, a zero id or a null
 * result is reported with a toast.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.utils.UserDataProvider;

import app.channel.model.ChannelItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps only the activity reference; the activity's handler, fields and helper methods carry the
 * state shared between events.
 */
class ComposeMessageHolder implements ChatEventHub.ChatEventListener {
    final ComposeMessageActivity activity;

    ComposeMessageHolder(ComposeMessageActivity activity) {
        this.activity = activity;
    }

        @Override
    public void onViewReady() {
        // Cleared before the loading-complete runnable is posted, and cleared even when there is
        // no handler.
        activity.paymentPending = false;
        if (activity.handler != null) {
            activity.handler.post(new LoadingCompleteRunnable(this));
        }
    }

        @Override
    public void markAttendance(String updatedChat, String s) {
        // chatExtra is stored even when the handler is null and no update runnable is posted.
        activity.chatExtra = s;
        if (activity.handler != null) {
            activity.handler.post(new MessageUpdateRunnable(this,updatedChat));
        }
    }

        @Override
    public void setFormData(String status) {
        // Same pattern: statusText is written first, then StatusUpdateRunnable is posted if a
        // handler exists.
        activity.statusText = status;
        if (activity.handler != null) {
            activity.handler.post(new StatusUpdateRunnable(this));
        }
    }

        @Override
    public void dispatchText(String chatResponse) {
        // Unlike markAttendance, this resets chatExtra to an empty string before posting.
        activity.chatExtra = "";
        if (activity.handler != null) {
            activity.handler.post(new ComposeMessageRunnable(this,chatResponse));
        }
    }

        @Override
    public void addToCart(String itemCode, String itemName, String itemPrice, String itemCount, String itemCurrency) {
        String updatedAmount;
        // The total is unit price times count. For example, price "2.5" and count "3" give "7.5",
        // while price "4" and count "3" give "12.0" because the product is a double. An empty
        // price gives "0". A price or count that is not numeric throws NumberFormatException.
        if (!itemPrice.isEmpty()) {
            updatedAmount = String.valueOf(Double.parseDouble(itemPrice) * Integer.parseInt(itemCount));
        } else {
            updatedAmount = "0";
        }
        Bundle payBundle = new Bundle();
        payBundle.putString("amount", updatedAmount);
        payBundle.putString("currency", itemCurrency);
        // A returned 0 leads to the different-currency toast; any other value is the bag row id
        // that the item row is linked to.
        long rowId = new ChannelDatabase(AppCore.AppState).insertShoppingBag(payBundle);
        if (rowId != 0) {
            Bundle channelItemBundle = new Bundle();
            channelItemBundle.putLong("shoppingbagid", rowId);
            channelItemBundle.putString("itemcode", itemCode);
            channelItemBundle.putString("itemdesc", itemName);
            channelItemBundle.putInt("quantity", Integer.parseInt(itemCount));
            // The item row keeps the unit price and the parsed quantity, while the bag row got the
            // multiplied total.
            channelItemBundle.putString("amount", itemPrice);
            channelItemBundle.putString("currency", itemCurrency);
            new ChannelDatabase(AppCore.AppState).insertShoppingBagItem(channelItemBundle);
            AppCore.AppState.manager.showToast("Added to Cart", Toast.LENGTH_SHORT);
        } else {
            AppCore.AppState.manager.showToast("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }
    }

        @Override
    public void openClusterLink(String channelID, String serverId, int mType) {
                String itemData = "";
                try {
                    // Spaces come out as %20 instead of the form-style +, because a literal + in
                    // the data is already encoded as %2B. For example, "a b+c" encodes to
                    // "a+b%2Bc" and ends as "a%20b%2Bc". If encoding throws, itemData stays empty
                    // and the runnable is still posted.
                    itemData = URLEncoder.encode(new UserDataProvider(AppCore.AppState).getData(mType), "UTF-8");
                    itemData = itemData.replace("+", "%20");
                } catch (UnsupportedEncodingException upe) {
                }
                if (activity.handler != null)
                    activity.handler.post(new com.telbeto.edusports.activities.ChatCallRunnableB(this,itemData,channelID,serverId));
    }

 @Override
    public void openKast(long serverKastId) {
        // A local kast id of 0 is taken as not found, so a toast is shown instead of opening the
        // kast.
        long kastID = new ChannelDatabase(AppCore.AppState).getKastIdByServerId(serverKastId);
                if(kastID != 0){
                    activity.openKast(kastID);
                } else{
                    AppCore.AppState.manager.showToast(activity.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
                }
    }

          @Override
    public void openHashedLink(String channelId, String ctid) {
        String itemData = "";
        try {
            UserDataProvider mp = new UserDataProvider(AppCore.AppState);
            // Encoded as in openClusterLink, except that getData is called with no type argument.
            itemData = URLEncoder.encode(mp.getData(), "UTF-8");
            itemData = itemData.replace("+", "%20");
        } catch (UnsupportedEncodingException upe) {

        }
        if (activity.handler != null) {
            activity.handler.post(new com.telbeto.edusports.activities.ChatCallRunnableC(this, itemData, channelId, ctid));
        }
    }

          @Override
    public void setSaveButtonVisible(Boolean streamType) {
            if (activity.handler != null)
                activity.handler.post(new FlagUpdateRunnable(this,streamType));
    }

@Override
    public void showMessage(String message) {
        // Clearing the block lets scheduleRefresh post refreshes again.
        activity.refreshBlocked = false;
        AppCore.AppState.manager.showToast(message, Toast.LENGTH_LONG);
    }

@Override
    public void openSettings() {
        // The FROM extra carries the name of the Settings origin as a string.
        Intent goSettings = new Intent(activity, ProfileActivity.class);
        goSettings.putExtra("FROM", ProfileActivity.Origin.Settings.toString());
        activity.startActivity(goSettings);
    }

          @Override
    public void pickMediaWithLimit(int chatState, String chatID, int setValue) {
        // The chat values are stored whether or not permission 103 is already granted.
        // applyChatState runs here only when checkPermission returns true, and it receives
        // setValue.
        activity.chatId = chatID;
        activity.chatState = chatState;
        activity.stateValue = setValue;
        if (activity.checkPermission(103))
            activity.applyChatState(chatState, setValue);
    }

@Override
    public void submitForm(String servicePaymentId, String paidAmount, String paidCurrency, String formXML) {
        // The payment is stored locally before it is started, with payment status 0, submit status
        // 1, type 1, and an empty gateway transaction id and item list. The same bundle is then
        // passed to startPayment.
        Bundle paymentBundle = new Bundle();
        paymentBundle.putLong("kastServerId", activity.kastServerId);
        paymentBundle.putLong("channelServerId", activity.extras.getLong("serverChannelID"));
        paymentBundle.putLong("formServerId", activity.formServerId);
        paymentBundle.putString("formXMLData", formXML);
        paymentBundle.putString("lkTransId", servicePaymentId);
        paymentBundle.putString("gwTransId", "");
        paymentBundle.putInt("paymentStatus", 0);
        paymentBundle.putInt("formSubmitStatus", 1);
        paymentBundle.putString("amount", paidAmount);
        paymentBundle.putString("currency", paidCurrency);
        paymentBundle.putInt("paymentType", 1);
        paymentBundle.putString("itemJsonArray", "");
        new ChannelDatabase(AppCore.AppState).insertPayment(paymentBundle);
        activity.startPayment(paymentBundle);
    }

@Override
    public void lookupChannel(String paymentServerMsgId, String paymentLkTransId, String paymentServerId, String paymentServiceCode) {
        if (activity.handler != null)
            activity.handler.post(new ResolveAndSendRunnable(this, paymentServerMsgId, paymentServerId, paymentLkTransId, paymentServiceCode));
    }

    @Override
    public void openPath(String sChannelServerId, String serverChatId) {
        if (activity.handler != null)
            activity.handler.post(new DeliverMessageRunnable(this, sChannelServerId, serverChatId));
       }

    @Override
    public void openRecord(String sChannelServerId, String serverChatId) {

        if (activity.handler != null) {
            activity.handler.post(new ChannelMessageRunnable(this, sChannelServerId, serverChatId));
        }
    }

    @Override
    public void setLocationAlert(String roomID, String token) {
        // The call details are stored and callRequested is set before the permission check with
        // code 105. startCall runs here only if checkPermission returns true.
        activity.callRoomId = roomID;
        activity.callToken = token;
        activity.callRequested = true;
        if (activity.checkPermission(105))
            activity.startCall();
    }

          @Override
    public void refresh() {
        if (activity.handler != null) {
            activity.handler.post(new ComposeReloadRunnable(this));
        }
    }

          @Override
    public void onViewIdle() {

    }

@Override
    public void subscribeChannel(String messageContent) {
                // The message is built and displayed at once on the calling thread, without
                // posting to the handler.
                activity.displayMessage(activity.buildMessage(messageContent));
    }

          @Override
    public void removeMedia(int event, String messageContent) {

    }

@Override
    public void openForm(String sChannelId, String formId) {
                // The string channel id maps to a server id and then to a local channel id, and
                // the form id is mapped separately. The checks run in order (subscribed, allowed
                // to submit, form found), and each failure shows its own toast.
                long mServerId = new ChannelDatabase(AppCore.AppState).getServerChannelId(sChannelId);
                long mChannelId = new ChannelDatabase(AppCore.AppState).getChannelId(mServerId);
        long mFormId = new ChannelDatabase(AppCore.AppState).getFormId(formId);
        boolean isSubscribed = new ChannelDatabase(AppCore.AppState).isSubscribed(mChannelId);
        if (isSubscribed) {
            boolean check = new ChannelDatabase(AppCore.AppState).canSubmitForm(mChannelId);
            if (check) {
                ChannelItem itemPayload = new ChannelDatabase(AppCore.AppState).getForm(mFormId, mChannelId);
                if (itemPayload != null) {
                    activity.openForm(itemPayload, mChannelId);
                } else {
                    AppCore.AppState.manager.showToast(activity.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                }
            } else {
                AppCore.AppState.manager.showToast(activity.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        } else {
            AppCore.AppState.manager.showToast(activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

          @Override
    public void showToast(String message, int length) {
        AppCore.AppState.manager.showToast(message, length);
    }

    @Override
    public void showMessageIfIdle(String message) {
        // The toast is skipped while the manager reports toasts as suppressed.
        if (!AppCore.AppState.manager.isToastSuppressed()) {
            AppCore.AppState.manager.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void scheduleRefresh() {
                // A refresh needs a handler and no refresh block. showMessage clears the block.
                if (activity.handler != null)
                    if (!activity.refreshBlocked) {
                        activity.handler.post(new com.telbeto.edusports.activities.ComposeRefreshRunnable(this));
                    }
    }

          @Override
    public void openSearch() {
        // Acts only when launchMode is 0. App type 8 opens the gallery home on the
        // SubscribedChannel fragment, and any other type opens search.
        if (AppSettings.launchMode == 0) {
            Intent suserProfile;
            if (AppSettings.appType != 8) {
                suserProfile = new Intent(activity.hostActivity, SearchActivity.class);
            } else {
                suserProfile = new Intent(activity.hostActivity, GalleryHomeActivity.class);
                suserProfile.putExtra("FragmentToPlace", "SubscribedChannel");

            }
            activity.startActivity(suserProfile);
        }
    }

@Override
    public void requestCode(String userId) {
        if (activity.handler != null)
            activity.handler.post(new UserRequestRunnable(this,userId));
    }


    @Override
    public void pickMedia(int chatState, String chatID) {
                activity.chatId = chatID;
                activity.chatState = chatState;
        // This is like pickMediaWithLimit, but it applies the state with value 0 and leaves
        // stateValue unchanged.
        if (activity.checkPermission(103))
                activity.applyChatState(chatState, 0);
    }

    @Override
    public void closeScreen() {
        activity.hostActivity.finish();
    }

@Override
    public void openChannel(String channelStringId) {
        // Only the server id is checked. A value of 0 means the string id matched nothing, so the
        // not-subscribed toast is shown. The local id and name are looked up before that check in
        // either case.
        long mServerId = new ChannelDatabase(AppCore.AppState).getServerChannelId(channelStringId);
        long cID = new ChannelDatabase(AppCore.AppState).getChannelId(mServerId);
        String channelName = new ChannelDatabase(AppCore.AppState).getChannelName(cID);
        if (mServerId != 0) {
            activity.openChannel(mServerId, cID, channelName);
        } else {
            AppCore.AppState.manager.showToast(activity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

@Override
    public void setRecordField(String uid, String receiptID) {
        // The payment values are stored before the reply-permission runnable is posted.
        // onViewReady clears the pending flag.
        activity.paymentPending = true;
        activity.pendingPaymentUid = uid;
        activity.pendingReceiptId = receiptID;
        if (activity.handler != null) {
            activity.handler.post(new ReplyPermissionRunnable(this));
        }
    }

          @Override
    public void saveForm(String sChannelServerId, String ChatID, String timeStamp,String serverMsgId) {
        if (activity.handler != null)
            activity.handler.post(new ForwardRunnable(this, timeStamp, sChannelServerId, ChatID,serverMsgId));
    }
}
