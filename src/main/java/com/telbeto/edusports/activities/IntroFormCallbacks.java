/*
 * Receives chat-hub events for an intro form activity and turns each into an action. Actions
 * include ChannelDatabase lookups or inserts (a fresh instance per call), toasts through the
 * shared toaster, screen launches, or values written into the activity. UI work is wrapped in
 * runnables and posted to the activity's handler, and it is dropped without notice when that
 * handler is null. Some events store their arguments in activity fields first and then act only if
 * the activity's permission check passes. Several listener methods have empty bodies.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.AuthTokenProvider;

import app.channel.model.ChannelItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class IntroFormCallbacks implements com.telbeto.edusports.utils.ChatEventHub.ChatEventListener {
    final IntroFormActivity introFormActivity;

    IntroFormCallbacks(IntroFormActivity activity) {
        introFormActivity = activity;
    }

    /**
     * Stores the form as a shopping bag whose total is the unit amount times the quantity, then
     * adds the item to that bag. Example: amount "2.5" and qty "3" give a bag total "7.5", while
     * the item keeps "2.5" per unit.
     */
    @Override
    public void addToCart(String code, String desc, String qty, String amount, String currency) {
        double damount = 0.0D;
        long shopbagid = 0L;
        String amt = "0";

        // An empty amount gives a total of "0". A null amount throws NullPointerException, and a
        // non-numeric amount or qty throws NumberFormatException.
        if(amount.isEmpty()) {
            amt = "0";
        } else {
            damount = Double.parseDouble(amount);
            // qty must be an integer string, so "1.5" fails. The product is a double, so an amount
            // of "2" with qty "3" becomes "6.0".
            damount = damount * Integer.parseInt(qty);
            amt = String.valueOf(damount);
        }

        Bundle shopBag = new Bundle();
        shopBag.putLong("formServerId", introFormActivity.formId);
        shopBag.putString("formXMLData", introFormActivity.introData);
        shopBag.putString("amount", amt);
        shopBag.putString("currency", currency);
        // A returned bag id of 0 means the insert was refused; the toast below reports that as a
        // currency mismatch.
        shopbagid = (new ChannelDatabase(AppCore.AppState)).insertShoppingBag(shopBag);

        if(shopbagid != 0L) {
            Bundle cartItem = new Bundle();
            cartItem.putLong("shoppingbagid", shopbagid);
            cartItem.putString("itemcode", code);
            cartItem.putString("itemdesc", desc);
            // qty is parsed again here, so the cart item holds the same integer quantity used for
            // the total.
            cartItem.putInt("quantity", Integer.parseInt(qty));
            cartItem.putString("amount", amount);
            cartItem.putString("currency", currency);
            (new ChannelDatabase(AppCore.AppState)).insertCartItem(cartItem);
            AppCore.AppState.toaster.show("Added to Cart", Toast.LENGTH_SHORT);
        } else {
            AppCore.AppState.toaster.show("Cannot add Different Currency", Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void removeMedia(int mimeId, String fieldTag) {
        // The field's media is emptied the way it was set, through the form's editor value.
        introFormActivity.formView.setMediaValue("", mimeId, fieldTag);
    }

    /**
     * Keeps the form code and key and marks the camera permission as asked. The barcode scan
     * starts at once only if checkPermission(105) returns true.
     */
    @Override
    public void setLocationAlert(String formCode, String formKey) {
        introFormActivity.formCode = formCode;
        introFormActivity.formKey = formKey;
        introFormActivity.cameraPermissionAsked = true;
        if(introFormActivity.checkPermission(105))
            introFormActivity.scanBarcode();
    }

    /**
     * The runnable takes the values in the order quantity, product, price, total, not in this
     * method's parameter order.
     */
    @Override
    public void saveForm(String product, String price, String quantity, String total) {
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new ProductUpdateRunnable(this, quantity, product, price, total));
    }

    /**
     * Opens a screen only when AppSettings.homeScreen is 0. App type 8 opens the gallery home on
     * its "SubscribedChannel" fragment instead of the search screen.
     */
    @Override
    public void openSearch() {
        if(AppSettings.homeScreen == 0) {
            Intent intent;
            if(AppSettings.appType != 8) {
                intent = new Intent(introFormActivity.hostActivity, SearchActivity.class);
            } else {
                intent = new Intent(introFormActivity.hostActivity, GalleryHomeActivity.class);
                intent.putExtra("FragmentToPlace", "SubscribedChannel");
            }

            introFormActivity.startActivity(intent);
        }
    }

    /**
     * The given id is mapped through findKastId. A result of 0 shows the not-found toast;
     * otherwise the mapped id is opened with 0 as the second argument.
     */
    @Override
    public void openKast(long kastId) {
        long kastlSId = (new ChannelDatabase(AppCore.AppState)).findKastId(kastId);
        if(kastlSId != 0L){
            introFormActivity.openKast(kastlSId, 0L);
        }else{
            AppCore.AppState.toaster.show(introFormActivity.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The runnable takes the arguments in the order amount, currencyCode, originalAmount,
     * currencySymbol.
     */
    @Override
    public void lookupChannel(String amount, String originalAmount, String currencyCode, String currencySymbol) {
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new PaymentUpdateRunnable(this, amount, currencyCode, originalAmount, currencySymbol));
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void pickMedia(int statusCode, String statusMessage) {
        introFormActivity.statusMessage = statusMessage;
        introFormActivity.statusCode = statusCode;
        // Handled here only when request 103 is already granted; pickMedia always passes a
        // substatus of 0.
        if(introFormActivity.checkPermission(103))
            introFormActivity.handlePermissionGranted(statusCode, 0);
    }

    /**
     * Resolves the channel handle to a local id and then a server id, and the form handle to a
     * form id. The form opens only if the channel is subscribed, allows form submission and
     * contains the form. Each failed check shows its own toast.
     */
    @Override
    public void openForm(String channelHandle, String formHandle) {
        long channelId = (new ChannelDatabase(AppCore.AppState)).findChannelId(channelHandle);
        long channelSId = (new ChannelDatabase(AppCore.AppState)).getServerChannelId(channelId);
        long formId = (new ChannelDatabase(AppCore.AppState)).findFormId(formHandle);
        IntroFormActivity introformactivity = introFormActivity;
        boolean subscribed = (new ChannelDatabase(AppCore.AppState)).isSubscribed(channelSId);
        if(subscribed) {
            boolean canSubmit = (new ChannelDatabase(AppCore.AppState)).canSubmitForms(channelSId);
            if(canSubmit) {
                ChannelItem formItem = (new ChannelDatabase(AppCore.AppState)).findForm(formId, channelSId);
                if(formItem != null)
                    introformactivity.openComposeMessage(formItem, channelSId);
                else
                    AppCore.AppState.toaster.show(introformactivity.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
            } else {
                AppCore.AppState.toaster.show(introformactivity.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        }else{
            AppCore.AppState.toaster.show(introformactivity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Re-enables the form controls through EnableControlsRunnable on the handler's thread.
     */
    @Override
    public void refresh() {
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new EnableControlsRunnable(this));
    }

    @Override
    public void openHashedLink(String xmlData, String userAgent) {
        String uagent = "";
        try {
            // URLEncoder writes spaces as '+', so replacing '+' with %20 yields percent-encoded
            // spaces; for example, "a b" becomes "a%20b".
            uagent = URLEncoder.encode((new AuthTokenProvider(AppCore.AppState)).getToken(), "UTF-8").replace("+", "%20");
        } catch(UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch exists only because the
            // checked exception has to be handled.
            uagent = "";
        }
        // The runnable receives the encoded token followed by the xmlData and userAgent given by
        // the event.
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new TokenRequestRunnable(this, uagent, xmlData, userAgent));
    }

    @Override
    public void markAttendance(String message, String title) {
    }

    @Override
    public void dispatchText(String xmlData) {
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new ChannelCallbackRunnable(this, xmlData));
    }

    @Override
    public void showToast(String message, int duration) {
        AppCore.AppState.toaster.show(message, duration);
    }

    @Override
    public void onViewIdle() {
    }

    /**
     * Hands the message and title to a MessageDialogRunnable on the handler.
     */
    @Override
    public void openPath(String message, String title) {
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new MessageDialogRunnable(this, message, title));

    }

    @Override
    public void scheduleRefresh() {
    }

    @Override
    public void setSaveButtonVisible(Boolean paymentType) {
        if(introFormActivity.handler != null) introFormActivity.handler.post(new SubmitButtonVisibilityRunnable(this, paymentType));
    }

    /**
     * introData is written before posting, so FormDataUpdateRunnable runs after the new value is
     * in place. addToCart later stores this same value in the shopping bag.
     */
    @Override
    public void setFormData(String message) {
        introFormActivity.introData = message;
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new FormDataUpdateRunnable(this));
    }

    @Override
    public void showMessage(String message) {
        AppCore.AppState.toaster.show(message, Toast.LENGTH_LONG);
    }

    @Override
    public void submitForm(String originalAmount, String payAmount, String currencyCode, String currencySymbol) {
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(introFormActivity, ProfileActivity.class);
        intent.putExtra("FROM", ProfileActivity.Origin.Settings.toString());
        introFormActivity.startActivity(intent);
    }

    /**
     * Shows the message only when the toaster reports it is not busy; otherwise the message is
     * dropped.
     */
    @Override
    public void showMessageIfIdle(String arg1) {
        if(!AppCore.AppState.toaster.isBusy())
            AppCore.AppState.toaster.show(arg1, Toast.LENGTH_SHORT);
    }

    @Override
    public void openClusterLink(String xmlData, String userAgent, int index) {
        String uagent = "";
        try {
            // Same encoding as openHashedLink, using the token at the given index.
            uagent = URLEncoder.encode((new AuthTokenProvider(AppCore.AppState)).getTokenForIndex(index), "UTF-8").replace("+", "%20");
        } catch(UnsupportedEncodingException e) {
            uagent = "";
        }
        // The index only selects the token; it is not passed to the runnable.
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new IndexedTokenRequestRunnable(this, uagent, xmlData, userAgent));
    }

    @Override
    public void closeScreen() {
        introFormActivity.hostActivity.finish();
    }

    @Override
    public void openRecord(String price, String priceLabel) {
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new PriceUpdateRunnable(this, price, priceLabel));

    }

    /**
     * The product id and quantity property are stored on the activity first, because
     * ProductQuantityRunnable receives only this callback object.
     */
    @Override
    public void setRecordField(String productId, String quantityProperty) {
        introFormActivity.productId = productId;
        introFormActivity.quantityProperty = quantityProperty;
        if(introFormActivity.handler != null)
            introFormActivity.handler.post(new ProductQuantityRunnable(this));
    }

    @Override
    public void openChannel(String message) {
        // The server id and name are looked up before the check below. The channel opens only when
        // the handle resolves to a non-zero local id.
        long channelId = (new ChannelDatabase(AppCore.AppState)).findChannelId(message);
        long serverChannelId = (new ChannelDatabase(AppCore.AppState)).getServerChannelId(channelId);
        String name = (new ChannelDatabase(AppCore.AppState)).getChannelName(serverChannelId);
        //open channel
        if(channelId != 0L) {
            introFormActivity.openChannel(channelId, serverChannelId, name);
        } else {
            //report channel not subscribed
            AppCore.AppState.toaster.show(introFormActivity.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void subscribeChannel(String chatId) {
    }

    @Override
    public void requestCode(String message) {
    }

    @Override
    public void pickMediaWithLimit(int statusCode, String message, int substatusCode) {
        introFormActivity.statusMessage = message;
        introFormActivity.statusCode = statusCode;
        introFormActivity.statusCount = substatusCode;
        // Same as pickMedia but also keeps and passes the substatus count.
        if(introFormActivity.checkPermission(103))
            introFormActivity.handlePermissionGranted(statusCode, substatusCode);
    }

}
