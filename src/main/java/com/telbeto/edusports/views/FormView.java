/*
 * A WebView that loads a form's HTML and passes calls both ways through JavaScript. Calls to the
 * page are built by callPage into a script string and posted to the UI thread. While no page has
 * finished loading, that script goes into the pending list; onPageFinished sets ready and runs the
 * list in order. loadForm clears ready and the list, so each new page starts with an empty queue;
 * display() picks which stored HTML to load. Many public methods are plain aliases of one call, so
 * several names lead to the same page function.
 */
package com.telbeto.edusports.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.utils.ChatEventHub;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows a server-defined form page (its edit or its view HTML) and bridges it to the screen.
 * Pages load with the base URL file://<filesDir>/LK/js/, where the form script is kept.
 * Page to screen: the script calls window.LKApp.<name>(...) with the names of
 * ChatEventHub.ChatEventListener; each call reaches the listener set with setCallBack, on the
 * script's thread. Screen to page: each setter below calls the function of window.LKForm named
 * like the setter (submit, saveDraft, restoreValue, setLocationValue, setEditorValue, ...); calls
 * made while a page loads wait for it. The script checks the fields and answers a submit with
 * LKApp.setFormData(data).
 */
public class FormView extends WebView {
    /**
     * editable limits display() to the view page when false; editMode is rewritten by every
     * loadForm; isDraft is set by saveDraft and nothing in this class sets it back to false.
     */
    public boolean editable = true, isDraft = false, editMode = true;
    public long kastServerId, channelServerId;
    ChatEventHub.ChatEventListener callback;
    /**
     * False from loadForm until the new page reports finished.
     */
    private boolean ready;
    /**
     * Scripts waiting for the page, in call order; it is touched only by posted runnables and
     * onPageFinished, both on the UI thread.
     */
    private final ArrayList<String> pending = new ArrayList<>();

    public FormView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Makes window.LKApp in the page call the Bridge methods below.
        addJavascriptInterface(new Bridge(), "LKApp");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ready = true;
                // Runs the queued calls in the order they were made, then empties the queue so
                // none runs twice.
                for (String script : pending) evaluateJavascript(script, null);
                pending.clear();
            }
        });
    }

    public void setCallBack(ChatEventHub.ChatEventListener listener) {
        callback = listener;
    }

    /** Shows a form page; viewMode marks the read-only (view) page. */
    public void loadForm(String html, boolean viewMode) {
        editMode = !viewMode;
        // Resets the ready state and queue first, so calls already queued for the old page are not
        // sent to the new one.
        ready = false;
        pending.clear();
        // A null page loads as empty HTML; relative script and style paths in the HTML resolve
        // under filesDir/LK/js/.
        loadDataWithBaseURL("file://" + getContext().getFilesDir() + "/LK/js/", html == null ? "" : html, "text/html", "UTF-8", null);
    }

    /**
     * loadHtml, refreshForm and populate differ from loadForm only in name.
     */
    public void loadHtml(String html, boolean viewMode) { loadForm(html, viewMode); }

    public void refreshForm(String html, boolean viewMode) { loadForm(html, viewMode); }

    public void populate(String html, boolean viewMode) { loadForm(html, viewMode); }

    /** Shows the stored form with this server id: its edit page when edit and editable, else its view page. */
    public void display(long formId, boolean edit) {
        // Reads the stored form by its server id; when no row matches, nothing is loaded and the
        // current page stays.
        Cursor form = new ChannelDatabase(getContext()).getForm(formId);
        try {
            if (!form.moveToFirst()) return;
            // For example, edit true with editable false loads ViewHtmlDataBody and sets editMode
            // to false.
            boolean editPage = edit && editable;
            loadForm(form.getString(form.getColumnIndex(editPage ? "HtmlDataBody" : "ViewHtmlDataBody")), !editPage);
        } finally {
            // The cursor is closed on every path, including the early return for a missing row.
            form.close();
        }
    }

    /** Asks the page for its data; both flags reach the script unchanged. */
    public void submit(boolean first, boolean second) {
        // submit(true, false) runs "window.LKForm && LKForm.submit(true,false)" once the page is
        // ready.
        callPage("submit", first, second);
    }

    public void submitForm(boolean first, boolean second) { submit(first, second); }

    public void setFormEntries(boolean first, boolean second) { submit(first, second); }

    /** Asks the page for its data as it stands, unchecked. */
    public void saveDraft() {
        // Set before the call is queued, so the flag is already true when the page answers.
        isDraft = true;
        callPage("saveDraft");
    }

    /** Hands back a value the page asked the screen to keep (saved is "" when none). */
    public void restoreValue(String a, String b, String key, String saved, String d) {
        // Every string is JSON-quoted, so an empty saved value reaches the script as "" and a null
        // one as null.
        callPage("restoreValue", a, b, key, saved, d);
    }

    public void applyStoredValue(String a, String b, String key, String saved, String d) { restoreValue(a, b, key, saved, d); }

    public void submitPayload(String a, String b, String key, String saved, String d) { restoreValue(a, b, key, saved, d); }

    public void setSavedValue(String a, String b, String key, String saved, String d) { restoreValue(a, b, key, saved, d); }

    /** json: {"lat":"..","long":".."}. */
    public void setLocationValue(String key, String json, String key2) {
        // The JSON arrives in the page as a quoted string, not as an object; the script must parse
        // it.
        callPage("setLocationValue", key, json, key2);
    }

    public void setLocationResult(String key, String json, String key2) { setLocationValue(key, json, key2); }

    public void submitWithLocation(String key, String json, String key2) { setLocationValue(key, json, key2); }

    /** The URL of a media file uploaded for a field. */
    public void setEditorValue(String url, int kind, String tag) {
        // kind is written unquoted, so the page receives a number.
        callPage("setEditorValue", url, kind, tag);
    }

    public void setMediaResult(String url, int kind, String tag) { setEditorValue(url, kind, tag); }

    public void setMediaValue(String url, int kind, String tag) { setEditorValue(url, kind, tag); }

    public void setScanResult(String key, String key2, String format, String value) {
        // All four values reach the page as quoted strings.
        callPage("setScanResult", key, key2, format, value);
    }

    public void setPaymentResult(String transId, String amount, String currency, int status) {
        // status is passed unquoted, as a number; the three strings are quoted.
        callPage("setPaymentResult", transId, amount, currency, status);
    }

    public void updateFieldValues(String a, String b, String c) { callPage("updateFieldValues", a, b, c); }

    public void submitFieldValues(String a, String b, String c) { callPage("submitFieldValues", a, b, c); }

    public void showFormSent(String a, String b, String c) { callPage("showFormSent", a, b, c); }

    public void showFormDeclined(String a, String b, String c) { callPage("showFormDeclined", a, b, c); }

    /**
     * flag reaches the page as a boolean literal.
     */
    public void showMessage(String message, boolean flag) { callPage("showMessage", message, flag); }

    public void showMedia(String title, String description, String url, String mimeType) {
        callPage("showMedia", title, description, url, mimeType);
    }

    public void setControlsEnabled(boolean first, boolean second) { callPage("setControlsEnabled", first, second); }

    /** A form that may not be shared: its text cannot be selected and copied. */
    public void applyCopyRestriction(Context context) {
        // Long clicks are consumed here, returning true, so the WebView's text selection never
        // starts; the context argument is not used.
        setLongClickable(false);
        setHapticFeedbackEnabled(false);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void callPage(String function, Object... args) {
        // The "window.LKForm &&" guard turns the call into a no-op on a page that defines no
        // LKForm, where it would otherwise throw.
        StringBuilder js = new StringBuilder("window.LKForm && LKForm.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Strings go through JSONObject.quote, which escapes quotes and backslashes; other
            // values, including null, use String.valueOf. For example, ("a", null, 3) becomes
            // "a",null,3.
            js.append(i == 0 ? "" : ",").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        final String script = js.append(')').toString();
        // Posting moves evaluateJavascript onto the UI thread, where WebView requires it, and
        // keeps calls in order.
        post(new Runnable() {
            @Override
            public void run() {
                if (ready) evaluateJavascript(script, null);
                else pending.add(script);
            }
        });
    }

    /** window.LKApp: the page's calls, handed to the listener (a script's true/false arrives as boolean). */
    class Bridge {
        /**
         * Every bridge method checks for a listener first, so page calls made before setCallBack
         * are dropped.
         */
        @JavascriptInterface public void openSettings() { if (callback != null) callback.openSettings(); }
        @JavascriptInterface public void onViewReady() { if (callback != null) callback.onViewReady(); }
        @JavascriptInterface public void onViewIdle() { if (callback != null) callback.onViewIdle(); }
        @JavascriptInterface public void scheduleRefresh() { if (callback != null) callback.scheduleRefresh(); }
        @JavascriptInterface public void closeScreen() { if (callback != null) callback.closeScreen(); }
        @JavascriptInterface public void refresh() { if (callback != null) callback.refresh(); }
        @JavascriptInterface public void openSearch() { if (callback != null) callback.openSearch(); }
        @JavascriptInterface public void setSaveButtonVisible(boolean visible) { if (callback != null) callback.setSaveButtonVisible(visible); }
        @JavascriptInterface public void setFormData(String data) { if (callback != null) callback.setFormData(data); }
        @JavascriptInterface public void showMessage(String message) { if (callback != null) callback.showMessage(message); }
        @JavascriptInterface public void showMessageIfIdle(String message) { if (callback != null) callback.showMessageIfIdle(message); }
        @JavascriptInterface public void openChannel(String channelRef) { if (callback != null) callback.openChannel(channelRef); }
        @JavascriptInterface public void subscribeChannel(String channelRef) { if (callback != null) callback.subscribeChannel(channelRef); }
        @JavascriptInterface public void dispatchText(String text) { if (callback != null) callback.dispatchText(text); }
        @JavascriptInterface public void requestCode(String code) { if (callback != null) callback.requestCode(code); }
        /**
         * The page's number is converted to a long server kast id.
         */
        @JavascriptInterface public void openKast(long serverKastId) { if (callback != null) callback.openKast(serverKastId); }
        @JavascriptInterface public void openPath(String a, String b) { if (callback != null) callback.openPath(a, b); }
        @JavascriptInterface public void markAttendance(String a, String b) { if (callback != null) callback.markAttendance(a, b); }
        @JavascriptInterface public void setRecordField(String a, String b) { if (callback != null) callback.setRecordField(a, b); }
        @JavascriptInterface public void openHashedLink(String a, String b) { if (callback != null) callback.openHashedLink(a, b); }
        @JavascriptInterface public void openForm(String a, String b) { if (callback != null) callback.openForm(a, b); }
        @JavascriptInterface public void openRecord(String a, String b) { if (callback != null) callback.openRecord(a, b); }
        @JavascriptInterface public void setLocationAlert(String a, String b) { if (callback != null) callback.setLocationAlert(a, b); }
        /**
         * length is passed through unchanged as the toast duration.
         */
        @JavascriptInterface public void showToast(String message, int length) { if (callback != null) callback.showToast(message, length); }
        @JavascriptInterface public void removeMedia(int mimeId, String tag) { if (callback != null) callback.removeMedia(mimeId, tag); }
        @JavascriptInterface public void pickMedia(int mimeId, String tag) { if (callback != null) callback.pickMedia(mimeId, tag); }
        @JavascriptInterface public void openClusterLink(String a, String b, int index) { if (callback != null) callback.openClusterLink(a, b, index); }
        @JavascriptInterface public void pickMediaWithLimit(int mimeId, String tag, int max) { if (callback != null) callback.pickMediaWithLimit(mimeId, tag, max); }
        @JavascriptInterface public void lookupChannel(String a, String b, String c, String d) { if (callback != null) callback.lookupChannel(a, b, c, d); }
        @JavascriptInterface public void saveForm(String a, String b, String c, String d) { if (callback != null) callback.saveForm(a, b, c, d); }
        @JavascriptInterface public void submitForm(String a, String b, String c, String d) { if (callback != null) callback.submitForm(a, b, c, d); }
        @JavascriptInterface public void addToCart(String code, String desc, String qty, String price, String currency) {
            if (callback != null) callback.addToCart(code, desc, qty, price, currency);
        }
    }
}
