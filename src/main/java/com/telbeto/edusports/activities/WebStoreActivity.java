/*
 * Shows a channel's web store in one of several modes, chosen in onCreate from the channel
 * settings. Mode 0 pages the channel history from the server into a searchable list, modes 1 and 2
 * load a URL built from a configured template and the user's profile into a WebView, and mode 3
 * launches another app or its store link. Paging starts in loadHistory, which sends a request
 * through MediaUploadTask and passes this activity as its ApiCallback. onSuccess appends each page
 * to allData, and onFailure stops paging. The fields loading, pageNo and totalRecords are shared
 * by these methods, search and onActivityResult, and together they decide whether another page is
 * fetched. Every adapter call picks one of two adapters by the channel type from ChannelDatabase.
 */
package com.telbeto.edusports.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adapter.ChannelAdapter;
import adapter.KastAdapter;

import app.intro.form.InviteDialog;

import app.channel.model.KastMessage;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.joanzapata.iconify.widget.IconButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.telbeto.edusports.core.basecore.AppCore.AppState;

public class WebStoreActivity extends AppCompatActivity implements ApiCallback {


    /**
     * Built by openWebPage, and shown only when a scheme had to be added to the URL.
     */
    ProgressDialog progressDialog;
    WebView webView;
    String url = "";
    /**
     * Server id of the channel, taken from the channelid extra. It keys the ChannelDatabase
     * lookups and is sent as channelid in history requests.
     */
    long channelId;
    ListView listView;
    ChannelAdapter historyAdapter;
    KastAdapter searchAdapter;
    /**
     * Messages parsed from the most recent page only.
     */
    ArrayList<KastMessage> items;
    JSONArray pageData;
    /**
     * Raw JSON of every page received since the last reset; null until the first page arrives.
     * openKast passes it whole to WS_KastActivity.
     */
    JSONArray allData;
    /**
     * Blocks loadHistory while true. It is set when a request is sent and also after a failure,
     * and it is cleared by a successful page, or by search after a failure.
     */
    boolean loading = false;
    int pageSize = 50;
    /**
     * Count of pages received since the last reset. It is sent as pageno and incremented once per
     * successful page.
     */
    int pageNo = 0;
    /**
     * 0 means no total is known yet, -1 marks a failed request, and any other value is the
     * server's total taken from the first page.
     */
    int totalRecords = 0;
    String searchText = "";
    /**
     * Intent extra key under which openKast passes the current search text.
     */
    public static String searchExtraKey = "chanel_kast_search";
    String title = "";
    String channelHandle;
    int showSubscriberType = 0;
    int authorType = 0;
    int subscriberAuthorType = 0;
    /**
     * Local _id of the channel row, read with getInt in onCreate. It is attached to each parsed
     * message and passed to other screens.
     */
    long channelRowId = 0;
    /**
     * True only when the row's SubscApprovalStatus is 1; approvalStatus keeps the raw value.
     */
    boolean subscribed;
    int approvalStatus;
    private Typeface iconTypeface;
    /**
     * onActivityResult resets and reloads the history only for this request code.
     */
    private final int requestCode = 1001;
    /**
     * Read from the edst channel setting, defaulting to 0. A value outside 0 to 3 takes none of
     * onCreate's branches, so neither view is changed.
     */
    private int mode = 0;
    /**
     * The edsd channel setting: JSON holding the dsu URL template and the comma-separated lists
     * dsuip and dsuipfn that buildUrl reads.
     */
    private String configJson = "";

    /**
     * Restarts the history from page 0 with the text in the search box. Only a previous failure
     * (totalRecords -1) clears loading, so a request still in flight makes the loadHistory call
     * below return without sending anything.
     */
    void search(View v) {
        pageNo = 0;
        allData = null;
        if (totalRecords == -1) {
            loading = false;
        }
        totalRecords = 0;
        // Reattaches the scroll listener, because loadHistory removes it once the last page is
        // reached.
        listView.setOnScrollListener(new HistoryScrollListener(this));
        searchText = ((EditText) findViewById(R.id.search_txt)).getText().toString();
        if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
            historyAdapter.updateItems(null, searchText);
        } else {
            searchAdapter.updateItems(null, searchText);
        }
        // An empty search stops here. The adapter has already been given null items and the paging
        // state is reset, but no request is sent by this call.
        if (searchText.isEmpty()) {
            return;
        }
        ((TextView) findViewById(R.id.ws_empty)).setText("No Matching Content");
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        loadHistory();
    }

    /**
     * Maps a dsuipfn field name to the user's profile value. It returns an empty string for an
     * unknown name or a missing value, so buildUrl always has a replacement. Names match exactly
     * and are case-sensitive. For example, latlong with latitude 12.5 and longitude 77.1 yields
     * 12.5-77.1.
     */
    String resolveProfileField(String field) {
        switch (field) {
            case "name":
                if (AppState.viewUtils.profile.name != null) {
                    return AppState.viewUtils.profile.name;
                }
                break;
            case "mobilenumber":
                if (AppState.viewUtils.profile.mobileNumber != null) {
                    return AppState.viewUtils.profile.mobileNumber;
                }
                break;
            case "email":
                if (AppState.viewUtils.profile.email != null) {
                    return AppState.viewUtils.profile.email;
                }
                break;
            case "profileURL":
                if (AppState.viewUtils.profileUrl != null) {
                    return AppState.viewUtils.profileUrl;
                }
                break;
            case "latlong":
                if (AppState.viewUtils.profile.latitude != null && AppState.viewUtils.profile.longitude != null) {
                    return AppState.viewUtils.profile.latitude + "-" + AppState.viewUtils.profile.longitude;
                }
                break;
            // Both country code cases depend on mobileNumber being set, not on countryCode.
            case "cc":
                if (AppState.viewUtils.profile.mobileNumber != null) {
                    return AppState.viewUtils.profile.countryCode;
                }
                break;
            case "ccmobilenumber":
                if (AppState.viewUtils.profile.mobileNumber != null) {
                    return AppState.viewUtils.profile.countryCode + AppState.viewUtils.profile.mobileNumber;
                }
                break;
        }
        return "";
    }


    /**
     * Any progress report from the running request shows the spinner and hides the empty-state
     * view.
     */
    @Override
    public void onProgress(String token, long totalSize, long uploadedSize) {
        findViewById(R.id.ws_progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.ws_empty).setVisibility(View.GONE);
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Handles a history page. A status_value of 1 appends the page; any other value puts paging
     * into the same stopped state that onFailure uses.
     */
    @Override
    public void onSuccess(String token, JSONObject response, String traceMessage) {
        findViewById(R.id.ws_progressbar).setVisibility(View.GONE);
        if (response.optInt("status_value") == 1) {
            // The total is taken only from the first page's response, so later pages cannot change
            // the paging limit.
            if (pageNo == 0) {
                totalRecords = response.optInt("totalRecords", 0);
            }
            pageNo++;
            items = KastMessage.parseList(response.optJSONArray("data"));
            pageData = response.optJSONArray("data");
            // The first page since a reset becomes allData directly. A later page is copied after
            // the existing entries into a new array; for example, 50 stored entries plus a
            // 20-entry page give 70.
            if (allData == null) {
                allData = pageData;

            } else if (pageData != null) {
                JSONArray combinedData = new JSONArray();
                // JSONArray.get throws only for an index out of range, which these loop bounds
                // rule out.
                for (int i = 0; i < allData.length(); i++) {
                    try {
                        combinedData.put(allData.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < pageData.length(); i++) {
                    try {
                        combinedData.put(pageData.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                allData = combinedData;
            }
            // Stamps each message with this channel's local row id before it reaches the adapter.
            for (KastMessage item : items) {
                item.channelRowId = channelRowId;
            }
            if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
                historyAdapter.updateItems(items, searchText);
            } else {
                searchAdapter.updateItems(items, searchText);
            }

            // Clearing loading lets the next loadHistory call request the following page.
            loading = false;
        } else {
            // Only -1 shows the server's status_text; other non-1 values stop paging silently.
            if (response.optInt("status_value") == -1) {
                AppState.viewUtils.showToast(response.optString("status_text"), 1);
            }
            if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
                historyAdapter.notifyDataSetChanged();
            } else {
                searchAdapter.notifyDataSetChanged();
            }
            // With loading true and totalRecords -1, loadHistory stays blocked. Only search clears
            // this state, because it resets loading only when totalRecords is -1.
            loading = true;
            totalRecords = -1;
        }

    }

    /**
     * Opens one message in WS_KastActivity. Along with the message and channel ids, it passes the
     * channel name and handle, the accumulated page JSON, the number of pages loaded and the
     * search text. allData must be non-null here, which holds once a page with data has arrived.
     */
    public void openKast(long itemId, long channelPkId) {
        Intent intent = new Intent(this, WS_KastActivity.class);
        intent.putExtra("kastID", itemId);
        intent.putExtra("channelID", channelPkId);
        intent.putExtra("channelname", title);
        intent.putExtra("channelhandle", channelHandle);
        intent.putExtra("jsonarray", allData.toString());
        intent.putExtra("pageno", pageNo);
        intent.putExtra(searchExtraKey, searchText);
        startActivity(intent);
    }


    /**
     * Covers request failures: it hides the spinner, refreshes the current adapter unchanged and
     * sets the same stopped state as a non-1 status, without showing a message.
     */
    @Override
    public void onFailure(String token, int status, String result, String traceMessage) {
        findViewById(R.id.ws_progressbar).setVisibility(View.GONE);
        if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
            historyAdapter.notifyDataSetChanged();
        } else {
            searchAdapter.notifyDataSetChanged();
        }
        loading = true;
        totalRecords = -1;
    }


    /**
     * Reveals the compose button, applies the icon font and wires the button to
     * BlogComposeClickListener. onCreate calls this only for authors, or for subscriber authors
     * who are subscribed.
     */
    public void showWriteButton() {
        findViewById(R.id.newb_write).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.blog_write)).setTypeface(iconTypeface);
        findViewById(R.id.blog_write).setOnClickListener(new BlogComposeClickListener(this));
    }


    // Replaces the configured placeholders in the store URL with the user's profile values
    String buildUrl() {
        String url = "";
        try {
            // If configJson is not valid JSON, the catch leaves url empty, and openWebPage shows
            // that as the empty state.
            JSONObject jsonObject = new JSONObject(configJson);
            url = jsonObject.optString("dsu").trim();
            String[] vars = jsonObject.optString("dsuip").split(",");
            String[] fields = jsonObject.optString("dsuipfn").split(",");
            // dsuip and dsuipfn are paired by position: every occurrence of placeholder i is
            // replaced by the value of field i. For example, template store?m={m} with dsuip {m},
            // dsuipfn mobilenumber and number 5550100 gives store?m=5550100. dsuipfn needs at
            // least as many entries as dsuip, because only JSONException is caught.
            for (int i = 0; i < vars.length; i++) {
                String fieldValue = resolveProfileField(fields[i]);
                url = url.replace(vars[i], fieldValue);
            }
        } catch (JSONException e) {
        }
        return url;
    }


    /**
     * Requests the next history page unless one is in flight or paging has ended. With 120 records
     * and 50 per page, pages 0, 1 and 2 are fetched. At pageNo 3, 150 exceeds 120, so the scroll
     * listener is removed and nothing is sent.
     */
    public void loadHistory() {
        if (loading) return;
        // A total of 0 means unknown, so the first request always goes out. A total of -1 always
        // stops here, because any page count times 50 exceeds it.
        if (totalRecords != 0) {
            if (pageNo * pageSize > totalRecords) {
                listView.setOnScrollListener(null);
                return;
            }
        }
        try {
            String mobileNo = "";
            String ccode = "";
            String email = "";
            String lat = "";
            String lon = "";
            // Missing profile values are sent as empty strings, and the country code is sent only
            // together with a mobile number. The name is put as it is; org.json leaves the key out
            // when the value is null.
            if (AppState.viewUtils.profile.mobileNumber != null) {
                mobileNo = AppState.viewUtils.profile.mobileNumber;
                ccode = AppState.viewUtils.profile.countryCode;
            }
            if (AppState.viewUtils.profile.email != null) {
                email = AppState.viewUtils.profile.email;
            }
            if (AppState.viewUtils.profile.latitude != null) {
                lat = AppState.viewUtils.profile.latitude;
            }
            if (AppState.viewUtils.profile.longitude != null) {
                lon = AppState.viewUtils.profile.longitude;
            }
            JSONObject userProfile = new JSONObject();
            userProfile.put("name", AppState.viewUtils.profile.name);
            userProfile.put("email", email);
            userProfile.put("mobile", mobileNo);
            userProfile.put("ccode", ccode);
            userProfile.put("lat", lat);
            userProfile.put("long", lon);
            String formData = "";
            // Form data is included only when formDataId is non-zero. It is then Base64-encoded
            // without line breaks, using the default charset, which is UTF-8 on Android.
            if (AppState.viewUtils.profile.formDataId != 0) {
                formData = AppState.viewUtils.profile.formData;
            }
            formData = Base64.encodeToString(formData.getBytes(), Base64.NO_WRAP);
            JSONObject params = new JSONObject();
            params.put("channelid", channelId);
            params.put("limit", pageSize);
            params.put("pageno", pageNo);
            params.put("searchtext", searchText);
            params.put("userprofile", userProfile.toString());
            params.put("userprofileformdata", formData);
            // The envelope names the server command in _mob_command and carries the parameters as
            // a nested object under MobParam.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_mob_command", "WebstoreGetWebstoreHistory");
            jsonObject.put("MobParam", params);
            // When offline, NetworkErrorRunnable is posted and loading stays false, so a later
            // call can try again.
            if (!AppState.viewUtils.isNetworkAvailable()) {
                runOnUiThread(new NetworkErrorRunnable(this));
                return;
            }
            new MediaUploadTask(this, false, jsonObject.toString(), null, this).execute();
            // loading is set right after the task starts, so scroll events during the request do
            // not send duplicates. onSuccess or onFailure changes it again.
            loading = true;
        } catch (JSONException e) {
        }

    }

    /**
     * Wires the title click to the channel info screen, then gives ChannelDatabase.executeAction a
     * bundle with action code 001, this channel's server id and type 1.
     */
    void requestStoreData() {
        setupTitleListener();
        Bundle actionInfo = new Bundle();
        actionInfo.putString("actioncode", "001");
        actionInfo.putLong("actiontid", channelId);
        actionInfo.putInt("actionttype", 1);
        new ChannelDatabase(AppState).executeAction(actionInfo);
    }


    /**
     * Builds the store URL and loads it in the WebView with JavaScript and DOM storage enabled. An
     * empty URL shows the empty-state view instead.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void openWebPage() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Please Wait...");

        url = buildUrl();
        if (url.isEmpty()) {
            findViewById(R.id.ws_empty).setVisibility(View.VISIBLE);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
            progressDialog.show();
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Passing true also clears the disk cache, so each open fetches the page again.
        webView.clearCache(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebStoreWebViewClient(this));
    }


    public void setupTitleListener() {
        findViewById(R.id.ws_title).setOnClickListener(new ChannelInfoClickListener(this));
    }

    /**
     * The search box's keyboard action and the search button each get their own
     * SearchClickListener bound to this activity.
     */
    void setupSearch() {
        ((EditText) findViewById(R.id.search_txt)).setOnEditorActionListener(new SearchClickListener(this));
        findViewById(R.id.search_btn).setOnClickListener(new SearchClickListener(this));

    }

    /**
     * Only requestCode 1001 is handled. The paging counters are reset whatever the result, and on
     * RESULT_OK the list is cleared and the history reloaded from page 0. The reload is sent only
     * if loading is already false, because this method does not clear it.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == requestCode) {
            totalRecords = 0;
            pageNo = 0;
            if (resultCode == RESULT_OK) {
                allData = null;
                if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
                    historyAdapter.setItems((ArrayList<KastMessage>) null);
                } else {
                    searchAdapter.updateItems(null, searchText);
                }
                listView.setOnScrollListener(new HistoryScrollListener(this));
                loadHistory();
            }
        }
    }

    /**
     * Reads the channel from the intent extras and styles the toolbar. It then loads the channel
     * settings and row flags from ChannelDatabase and sets up the screen for the chosen mode.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_store);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays when the app
        // setting asks for it.
        if (AppSettings.secureWindow == 1 && Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        title = getIntent().getStringExtra("title");
        channelId = getIntent().getLongExtra("channelid", 0);
        channelHandle = getIntent().getStringExtra("channelHandle");
        Toolbar toolbar = findViewById(R.id.ws_toolbar);
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Clearing every display option, then turning the home options back on, leaves the bar
            // without its own title; the ws_title view shows it instead.
            getSupportActionBar().setDisplayOptions(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }
        ((TextView) findViewById(R.id.ws_title)).setText(title);
        ViewUtils.styleToolbar(toolbar);
        ViewUtils.applyToolbarFont(toolbar);
        ViewUtils.applyIconFont(findViewById(R.id.ws_search_icn));
        ViewUtils.applyIconFont(findViewById(R.id.search_btn));
        ViewUtils.applyClickableStyle(findViewById(R.id.ws_title));
        ViewUtils.applyIconFont(findViewById(R.id.search_btn));
        ViewUtils.setTopMargin(findViewById(R.id.search_view), 10);

        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }

        // The settings bundle supplies the mode (edst), the URL config (edsd) and, for mode 3, the
        // app package (aau) and store link (asu).
        Bundle extras = new ChannelDatabase(this).getChannelSettings(channelId);
        mode = extras.getInt("edst", 0);
        configJson = extras.getString("edsd", "");
        Cursor cursor = new ChannelDatabase(this).getChannelByServerId(channelId);
        // If no row is found, the flags keep their defaults: 0, false, and a channelRowId of 0.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                showSubscriberType = cursor.getInt(cursor.getColumnIndex("ShowSubscriberType"));
                authorType = cursor.getInt(cursor.getColumnIndex("AuthorType"));
                subscriberAuthorType = cursor.getInt(cursor.getColumnIndex("SubscriberAuthorType"));
                channelRowId = cursor.getInt(cursor.getColumnIndex("_id"));
                subscribed = cursor.getInt(cursor.getColumnIndex("SubscApprovalStatus")) == 1;
                approvalStatus = cursor.getInt(cursor.getColumnIndex("SubscApprovalStatus"));
            }
            cursor.close();
        }
        webView = findViewById(R.id.url_source_view);
        listView = findViewById(R.id.ws_list);


        // mode 0: history list, 1 and 2: web page, 3: external app
        if (mode == 0) {
            // Both adapters are created, but only the one matching the channel type is attached;
            // type 0 uses ChannelAdapter. Every later adapter call picks between them with the
            // same test.
            historyAdapter = new ChannelAdapter(this, null, channelId, searchText, false, true);
            searchAdapter = new KastAdapter(this, null, channelId, searchText, false, true);
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(findViewById(R.id.ws_empty));
            webView.setVisibility(View.GONE);
            findViewById(R.id.search_view).setVisibility(View.VISIBLE);
            if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
                listView.setAdapter(historyAdapter);
                historyAdapter.activity = this;
                historyAdapter.attachListView(listView);
            } else {
                listView.setAdapter(searchAdapter);
                searchAdapter.activity = this;
                searchAdapter.attachListView(listView);
            }
            // loadHistory removes this listener after the last page, and search and
            // onActivityResult attach a new one.
            listView.setOnScrollListener(new HistoryScrollListener(this));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id reported by the adapter is used as the message id.
                    openKast(id, channelRowId);
                }
            });
            if (new ChannelDatabase(this).getChannelType(channelId) == 0) {
                historyAdapter.notifyDataSetChanged();
            } else {
                searchAdapter.notifyDataSetChanged();
            }
            // The first page is requested before search and the write button are set up; its
            // result arrives later through onSuccess or onFailure.
            loadHistory();
            setupSearch();
            // && binds tighter than ||, so any author type above 0 qualifies, while a subscriber
            // author type also needs the subscription.
            if (authorType > 0 || subscriberAuthorType > 0 && subscribed) {
                showWriteButton();
            }
            requestStoreData();
        } else {
            if (mode == 1 || mode == 2) {
                listView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                findViewById(R.id.search_view).setVisibility(View.GONE);
                // When offline, the network error and empty-state views are shown and openWebPage
                // is not called.
                if (!AppState.viewUtils.isNetworkAvailable()) {
                    findViewById(R.id.networkError).setVisibility(View.VISIBLE);
                    findViewById(R.id.ws_empty).setVisibility(View.VISIBLE);

                } else {
                    openWebPage();
                }
                requestStoreData();
            } else {
                // Mode 3 hides both views and opens the app named by aau, or a store link when
                // that app cannot be launched.
                if (mode == 3) {
                    listView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    String androidApp = extras.getString("aau", "");
                    // Double quotes and backslashes are stripped from the asu value.
                    String androidAppUrl = extras.getString("asu", "").replace("\"", "");
                    androidAppUrl = androidAppUrl.replace("\\", "");

                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(androidApp);
                    try {
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            String urlToOpen = androidAppUrl;
                            // A link starting with com is treated as a package name and turned
                            // into a market link. An empty link falls back to the aau package, and
                            // any other link is opened as given.
                            if (urlToOpen.startsWith("com")) {
                                urlToOpen = "market://details?id=" + androidAppUrl;
                            } else {
                                if (urlToOpen.isEmpty()) {
                                    urlToOpen = "market://details?id=" + androidApp;
                                }
                            }
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen)));

                            } catch (ActivityNotFoundException ignored) {
                                // No store app installed: fall back to the web store page
                                if (urlToOpen.startsWith("market")) {
                                    urlToOpen = urlToOpen.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");
                                }
                                // If this second attempt also finds no handler, the exception
                                // reaches the outer catch, which shows the Invalid link toast.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen)));

                            }

                        }
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(WebStoreActivity.this, "Invalid link", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

    }

    /**
     * Reuses the home menu but hides most of its items and shows the gallery. The icon fonts for
     * the search icons are applied here rather than in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ((IconButton) findViewById(R.id.ws_search_icn)).setTypeface(iconTypeface);
        ((IconButton) findViewById(R.id.search_btn)).setTypeface(iconTypeface);
        getMenuInflater().inflate(R.menu.menu_home, menu);
        menu.findItem(R.id.m_ah_action_kast).setVisible(false);
        menu.findItem(R.id.m_ah_action_newkast).setVisible(false);
        menu.findItem(R.id.m_ah_action_settings).setVisible(false);
        menu.findItem(R.id.menu_item_delete_media).setVisible(false);
        menu.findItem(R.id.m_ah_action_gallery).setVisible(true);
        menu.findItem(R.id.m_ah_action_bm).setVisible(false);
        menu.findItem(R.id.menu_item_share).setVisible(false);


        // The subscriber list item is shown for any showSubscriberType above 0.
        if (showSubscriberType > 0) {
            menu.findItem(R.id.menu_item_subscriber_list).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_subscriber_list).setVisible(false);
        }

        // Invite keeps the visibility set by the menu resource only when authorType is exactly 1.
        if (authorType != 1) {
            menu.findItem(R.id.menu_item_invite).setVisible(false);
        }


        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Back first steps through the WebView history and finishes only when there is none. In modes
     * without a loaded page, canGoBack is false, so back finishes at once. The key is consumed in
     * both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m_ah_action_gallery:
                Intent i = new Intent(getApplicationContext(), GalleryActivity.class);
                i.putExtra("Channel_ID", channelRowId);
                // The gallery's result uses request code 1, which onActivityResult ignores.
                startActivityForResult(i, 1);

                break;
            case R.id.menu_item_channel_info:
                Intent subs_profile = new Intent(getApplicationContext(), ChannelViewActivity.class);
                subs_profile.putExtra("channelID", channelRowId);
                subs_profile.putExtra("isSubscribed", subscribed);
                subs_profile.putExtra("approvalstatus", approvalStatus);
                subs_profile.putExtra("finish", true);
                startActivity(subs_profile);
                break;
            case R.id.menu_item_invite:
                inviteSubscriber();
                break;
            case R.id.menu_item_subscriber_list:
                // Passes the server channel id along with the subscriber ids stored for the local
                // row id.
                AppState.openSubscriberList(this, channelId, 0L, new ChannelDatabase(this).getSubscriberIds(channelRowId));
                break;
            case android.R.id.home:
                // The toolbar up arrow calls onBackPressed directly, so it skips the WebView
                // history handling in onKeyDown.
                onBackPressed();
                break;
            default:
                break;
        }

        // Each handled item still falls through to super, and super's return value is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the invite dialog for this channel only when the app state allows invites; otherwise
     * it does nothing.
     */
    void inviteSubscriber() {
        if (!AppState.viewUtils.canInvite()) {
            return;
        }
        InviteDialog inviteDialog = new InviteDialog(this, channelId);
        inviteDialog.show();
    }
}
