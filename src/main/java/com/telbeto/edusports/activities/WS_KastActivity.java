/*
 * Shows a swipeable pager of kasts, which the launching intent passes as a JSON array string. The
 * pager opens on the entry whose kastid matches the intent's kastID. onCreate copies that kast's
 * metadata into fields that the options menu and the three share actions read: text, media URL and
 * screenshot. loadHistory posts a paged history request, and its onSuccess callback appends the
 * returned page to kasts and refreshes the pager. Permission requests go through
 * requestPermission, which allows one at a time, and their results are forwarded to
 * permissionListener. Any static media players still set are stopped and released when the
 * activity is destroyed.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.views.AudioPlayer;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.VideoPlayerHolder;
import com.telbeto.edusports.utils.PermissionChecker;
import app.channel.ui.ViewActionHandler;
import app.channel.callbacks.ChannelHostListener;
import app.channel.callbacks.KastListener;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WS_KastActivity extends AppCompatActivity implements ChannelHostListener, ApiCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Page number sent with the next history request. It starts at the intent's pageno (default 0)
     * and rises by one after each successful response.
     */
    int pageNo;
    String channelName;
    String channelHandle;
    String url;
    String description;
    String title;
    int chatType;
    int currentIndex;
    /**
     * 0 hides the share menu item and makes the share submenu show a toast instead; any other
     * value enables sharing.
     */
    int isShareable;
    Typeface iconTypeface;
    WebStoreActivity webStore;
    /**
     * kasts backs the pager and its page count. getItem and onSuccess both reuse fetchedKasts as
     * scratch space, and mergedKasts holds the combined list during onSuccess.
     */
    JSONArray kasts, fetchedKasts, mergedKasts;
    public String chatMobileNumber;
    public KastListener permissionListener;
    /**
     * Tracks whether the share submenu is shown; bindShareButtons, toggleShareMenu and
     * hideShareMenu keep it in step with the view.
     */
    boolean shareMenuVisible = false;
    /**
     * Set while a history request is outstanding, so loadHistory ignores overlapping calls.
     */
    boolean loading = false;
    /**
     * Media kind of the selected kast's url; shareMedia uses it to pick the MIME type.
     */
    int urlContent;
    /**
     * Channel of the selected kast, sent as channelid in the history request instead of channelId.
     */
    long kastChannelId;
    /**
     * True from the start of a permission request until its result arrives.
     */
    boolean permissionPending = false;

    long channelId, kastId;
    KastPagerAdapter pagerAdapter;
    ViewPager viewPager;

    /**
     * FragmentStatePagerAdapter calls getItem only for a page that has no fragment yet. With the
     * default item position behaviour, notifyDataSetChanged adds pages for new entries and keeps
     * the existing fragments as they are.
     */
    private class KastPagerAdapter extends FragmentStatePagerAdapter {

        private KastPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its kast as a one-element JSON array string under the key
            // "jasonarray", plus channelId. Example: position 3 sends an array holding only
            // kasts[3].
            Bundle arguments = new Bundle();
            fetchedKasts = new JSONArray();
            fetchedKasts.put(kasts.optJSONObject(position));
            arguments.putString("jasonarray", fetchedKasts.toString());
            arguments.putLong("channelid", channelId);
            Fragment fragment = new ViewActionHandler();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows kasts, so replacing kasts in onSuccess and calling
            // notifyDataSetChanged extends the pager.
            if (kasts.length() == 0)
                return 0;
            return kasts.length();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws__kast);
        // When the app setting is 1, FLAG_SECURE keeps the window out of system screenshots and
        // non-secure displays.
        if (AppSettings.secureScreen == 1 && android.os.Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        channelName = intent.getStringExtra("channelname");
        kastId = intent.getLongExtra("kastID", 0);
        channelId = intent.getLongExtra("channelID", 0);
        channelHandle = intent.getStringExtra("channelhandle");
        pageNo = intent.getIntExtra("pageno", 0);
        String jsonArrayString = intent.getStringExtra("jsonarray");
        try {
            kasts = new JSONArray(jsonArrayString);
            // This loop does not break, so if several entries share the kastid, the last one's
            // fields are kept. The index loop further down stops at the first match instead.
            for (int i = 0; i < kasts.length(); i++) {
                if (kasts.optJSONObject(i).optLong("kastid") == kastId) {
                    chatType = kasts.optJSONObject(i).optInt("kastchattype");
                    title = kasts.optJSONObject(i).optString("title");
                    chatMobileNumber = kasts.optJSONObject(i).optString("chatmobilenumber");
                    isShareable = kasts.optJSONObject(i).optInt("isshareable");
                    url = kasts.optJSONObject(i).optString("url");
                    urlContent = kasts.optJSONObject(i).optInt("urlcontent", 0);
                    description = kasts.optJSONObject(i).optString("description", "");
                    kastChannelId = kasts.optJSONObject(i).optLong("channelid");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Used here only as a holder for the paging fields pageSize, searchText and totalRecords.
        webStore = new WebStoreActivity();
        Toolbar toolbar = (Toolbar) findViewById(R.id.ws_kast_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");
        }
        ((TextView) findViewById(R.id.ws_kast_toolbar_title)).setText(channelName);
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarStyle(toolbar);
        ViewUtils.applyToolbarIcons(toolbar);
        ViewUtils.applyTitleStyle(findViewById(R.id.ws_kast_toolbar_title));
        // Two app codes replace the styled toolbar background with a fixed drawable, so this must
        // run after the ViewUtils calls or it would be overwritten.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }

        // Icon font that bindShareButtons applies to the share buttons.
        iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        pagerAdapter = new KastPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.ws_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new KastPageChangeListener(this));
        // If no entry matches, currentIndex stays 0 and the pager opens on the first kast.
        for (int i = 0; i < kasts.length(); i++) {
            if (kasts.optJSONObject(i).optLong("kastid") == kastId) {
                currentIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(currentIndex);
    }

    void loadHistory() {
        // Only one request is outstanding at a time. Only a successful response clears loading.
        if (!loading) {
            try {
                // The request body is {"_mob_command": "WebstoreGetWebstoreHistory", "MobParam":
                // {channelid, limit, pageno, searchtext}}, with limit and searchtext taken from
                // the webStore holder.
                JSONObject mobParam = new JSONObject();
                mobParam.put("channelid", kastChannelId);
                mobParam.put("limit", webStore.pageSize);
                mobParam.put("pageno", pageNo);
                mobParam.put("searchtext", webStore.searchText);
                JSONObject mediaParam = new JSONObject();
                mediaParam.put("_mob_command", "WebstoreGetWebstoreHistory");
                mediaParam.put("MobParam", mobParam);

                if (AppCore.AppState.instance.isNetworkAvailable()) {
                    // The last argument routes onSuccess and onFailure back to this activity.
                    new MediaUploadTask(this, false, mediaParam.toString(), null, this).start();
                    // loading is set only when a request actually starts, so a call made while
                    // offline can be retried later.
                    loading = true;
                } else
                    runOnUiThread(new OfflineToastRunnable(this));

            } catch (JSONException e) {

            }
        }
    }

    /**
     * On success the data page is appended after the current kasts and pageNo advances. Only the
     * first page's response sets totalRecords. Example: pageNo 0 with 10 kasts and 10 fetched gives
     * 20 kasts, pageNo 1 and the server's "total".
     */
    @Override
    public void onSuccess(String tag, JSONObject response, String extra) {
        if (response.optInt("status_value") == 1) {
            if (pageNo == 0)
                webStore.totalRecords = response.optInt("total", 0);

            pageNo++;

            fetchedKasts = response.optJSONArray("data");
            // If the response has no data array, mergedKasts is kasts itself. The list then stays
            // the same, although pageNo has already advanced.
            mergedKasts = kasts;
            if (fetchedKasts != null) {
                // A new array is built with the old entries first and the fetched ones after, so
                // the previous kasts array is left untouched. An entry that fails to copy is
                // logged and skipped.
                JSONArray combined = new JSONArray();
                for (int i = 0; i < mergedKasts.length(); i++) {
                    try {
                        combined.put(mergedKasts.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (int i = 0; i < fetchedKasts.length(); i++) {
                    try {
                        combined.put(fetchedKasts.get(i));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                mergedKasts = combined;
            }

            loading = false;
            kasts = mergedKasts;
            // Adds pages for the appended kasts; existing page fragments stay as they are.
            pagerAdapter.notifyDataSetChanged();

        } else {
            // Only status -1 shows the server's status_text; other values that are not 1 fail
            // without a message.
            if (response.optInt("status_value") == -1)
                AppCore.AppState.instance.showToast(response.optString("status_text"), 1);
            // On failure loading stays true, so loadHistory ignores later calls. totalRecords -1
            // marks the failed state.
            pagerAdapter.notifyDataSetChanged();
            webStore.totalRecords = -1;
            loading = true;
        }
    }

    /**
     * These ApiCallback methods do nothing here.
     */
    @Override
    public void onResult(String tag, Bundle extras) {
    }

    @Override
    public void onProgress(String tag, long param1, long param2) {
    }

    @Override
    public void onFailure(String tag, int errorCode, String errorText, String errorDetails) {
        webStore.totalRecords = -1;
        loading = true;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The editing and draft items of the shared fragment menu are hidden. Share shows only
        // when isShareable is not 0.
        getMenuInflater().inflate(R.menu.kast_fragment_menu, menu);
        menu.findItem(R.id.menu_item_delete).setVisible(false);
        menu.findItem(R.id.menu_item_duplicate).setVisible(false);
        menu.findItem(R.id.menu_item_info).setVisible(false);
        menu.findItem(R.id.menu_item_edit).setVisible(false);
        menu.findItem(R.id.menu_item_saveasdraft).setVisible(false);
        menu.findItem(R.id.menu_item_attach_media).setVisible(false);
        if (isShareable == 0)
            menu.findItem(R.id.menu_item_share).setVisible(false);
        else
            menu.findItem(R.id.menu_item_share).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any player still held in the players' static fields when the activity goes away.
        releaseMedia();
    }

    /**
     * Each of the three players is stopped and released only when its static instance is set. One
     * try block covers all three, so an exception from one player is ignored and the players after
     * it are skipped.
     */
    public void releaseMedia() {
        try {
            if (AudioPlayer2.instance != null) {
                AudioPlayer2.controller.stop();
                AudioPlayer2.release();
            }

            //release the video player
            if (VideoPlayerHolder.instance != null) {
                VideoPlayerHolder.controller.stop();
                VideoPlayerHolder.release();
            }

            //release the audio player
            if (AudioPlayer.instance != null) {
                AudioPlayer.controller.stop();
                AudioPlayer.release();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like the back button.
                onBackPressed();
                break;
            // Shows the share submenu with its buttons bound again, or fades it out when visible.
            case R.id.menu_item_share:
                if (!shareMenuVisible)
                    bindShareButtons();
                else
                    toggleShareMenu();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Returns true when the permission is already granted. It returns false when a request is
     * still pending or was just started. permissionPending blocks new requests until
     * onRequestPermissionsResult clears it. Each code checks its own permission only.
     */
    public boolean requestPermission(int requestID) {
        // Example: a camera request (105) made while a location request (104) is waiting for its
        // result returns false at once and asks nothing.
        if (permissionPending)
            return false;

        boolean permissionStatus = false;
        switch (requestID) {
            case 104:
                permissionStatus = false;
                permissionPending = true;
                permissionStatus = new PermissionChecker(
                        this, "android.permission.ACCESS_FINE_LOCATION", 104).check();
                break;
            case 105:
                permissionStatus = false;
                permissionPending = true;
                permissionStatus = new PermissionChecker(
                        this, "android.permission.CAMERA", 105).check();
                break;
            case 103:
                // READ_EXTERNAL_STORAGE is checked only on API 16 and above. Below that, code 103
                // returns false and leaves nothing pending.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    permissionPending = true;
                    permissionStatus = new PermissionChecker(
                            this, "android.permission.READ_EXTERNAL_STORAGE", 103).check();
                }
                break;
            // Unknown codes return false without touching permissionPending.
            default:
                break;
        }
        // A granted permission needs no callback, so the pending flag is cleared at once.
        // Otherwise it stays set until the result arrives.
        if (permissionStatus) {
            permissionPending = false;
        }
        return permissionStatus;
    }

    @Override
    public void onRequestPermissionsResult(int requestId, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestId, permissions, grantResults);
        // The flag is cleared for any request code before the listener runs, so the listener can
        // start a new request.
        permissionPending = false;
        // permissionListener is a public field set from outside this class. With no listener set,
        // the result only clears the flag.
        if (permissionListener != null) {
            permissionListener.onPermissionResult(requestId, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void bindShareButtons() {

        ((Button) findViewById(R.id.a_kast_share_mediabtn)).setTypeface(iconTypeface);
        ((Button) findViewById(R.id.a_kast_share_textbtn)).setTypeface(iconTypeface);
        ((Button) findViewById(R.id.a_kast_share_screenbtn)).setTypeface(iconTypeface);
        // The icon font is set even when sharing is off, but the toast branch binds no click
        // listeners.
        if (isShareable == 0)
            AppCore.AppState.instance.showToast(getString(R.string.toast_kastnoshare), 0);
        else {
            // The share menu item calls this only while the submenu is hidden, so that path fades
            // the submenu in. The else branch only flips the flag and leaves the view as it is.
            if (shareMenuVisible == false) {
                AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fabfadein);
                findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.VISIBLE);
                findViewById(R.id.a_kast_sharesubmenu).setAnimation(animation);
                shareMenuVisible = true;
            } else {
                shareMenuVisible = false;
            }
            // The listeners are bound again on every call. The media button and its label use
            // different listener classes, while the text pair and the screen pair each share one
            // listener class.
            findViewById(R.id.a_kast_share_mediabtn).setOnClickListener(new WsKastClickListener(this));
            findViewById(R.id.a_kast_share_mediabtntxt).setOnClickListener(new WsKastButtonListener(this));
            findViewById(R.id.a_kast_share_textbtn).setOnClickListener(new KastRefreshClickListener(this));
            findViewById(R.id.a_kast_share_textbtntxt).setOnClickListener(new KastRefreshClickListener(this));
            findViewById(R.id.a_kast_share_screenbtn).setOnClickListener(new WsKastScreenClickListener(this));
            findViewById(R.id.a_kast_share_screenbtntxt).setOnClickListener(new WsKastScreenClickListener(this));
        }
    }

    public void hideShareMenu() {
        // Removes the animation and uses GONE, so the submenu disappears at once and takes no
        // layout space, unlike toggleShareMenu's INVISIBLE.
        findViewById(R.id.a_kast_sharesubmenu).setAnimation(null);
        findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.GONE);
        shareMenuVisible = false;
    }

    public void toggleShareMenu() {
        if (isShareable == 0)
            AppCore.AppState.instance.showToast(getString(R.string.toast_kastnoshare), 0);
        else {
            if (shareMenuVisible == false) {
                AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fabfadein);
                findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.VISIBLE);
                findViewById(R.id.a_kast_sharesubmenu).setAnimation(animation);
                shareMenuVisible = true;
            } else {
                // The fade-out is attached before the view turns INVISIBLE, so the submenu
                // animates away and keeps its layout space.
                AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fabfadeout);
                findViewById(R.id.a_kast_sharesubmenu).setAnimation(animation);
                findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.INVISIBLE);
                shareMenuVisible = false;
            }
        }
    }

    public void shareText() {
        // The text is the title, a blank line, then the description, which onCreate defaults to
        // empty when the kast has none.
        String share = title + "\n\n" + description;

        Intent txtIntent = new Intent();
        txtIntent.setAction(Intent.ACTION_SEND);
        txtIntent.putExtra(Intent.EXTRA_TEXT, share);
        txtIntent.setType("text/plain");
        // createChooser shows the picker every time, even when only one app handles plain text.
        startActivity(Intent.createChooser(txtIntent, "Share using"));
    }

    public void shareMedia() {
        // A null url is treated like an empty one, and the method ends with a toast.
        String shareurl = url == null ? "" : url;
        if (shareurl.isEmpty()) {
            AppCore.AppState.instance.showToast(getString(R.string.toast_kastsharenomed), 1);
            return;
        } else if (!shareurl.startsWith("http://") && !shareurl.startsWith("https://")) {
            AppCore.AppState.instance.showToast(getString(R.string.toast_kastsharemednodown), 1);
            return;
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri imageUri = Uri.parse(shareurl);
        // Only type 1 adds the title as text. Values outside 1 to 4 send the stream with no MIME
        // type set.
        if (urlContent == 1) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        } else if (urlContent == 3) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("audio/*");
        } else if (urlContent == 2) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("video/*");
        } else if (urlContent == 4) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("application/pdf");
        }
        // Read access to the URI is granted through the intent flag and also to each package that
        // can handle the intent, found with MATCH_DEFAULT_ONLY.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Renders the whole window into a bitmap and crops off the status bar.
     */
    private Bitmap captureScreen(Activity context) {
        View v = context.getWindow().getDecorView();
        // Turning the cache off and on again drops any old cache, so buildDrawingCache draws the
        // current screen.
        v.setDrawingCacheEnabled(false);
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = v.getDrawingCache();
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height. Example: a 1080 by 1920
        // display with frame.top 63 gives a 1080 by 1857 bitmap starting at y 63.
        int statusBarHeight = frame.top;
        Bitmap b = Bitmap.createBitmap(bmp, 0, statusBarHeight, context.getWindowManager().getDefaultDisplay().getWidth(), context.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
        v.destroyDrawingCache();
        return b;
    }

    public void shareScreenshot() {
        Bitmap img = captureScreen(this);
        // insertImage stores the bitmap in the device's image store and returns its content URI
        // string, or null when the insert fails, in which case nothing is shared.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), img, "title", null);
        if (pathofBmp == null) {
            img.recycle();
            return;
        }
        Uri imageUri = Uri.parse(pathofBmp);
        // The message ends with the configured deep link prefix followed by the channel handle.
        String shareMessage = "From Channel- '" + channelName + "' on '" + AppCore.AppState.instance.appName + "'.\nTap here to subscribe channel " + getString(R.string.config_deeplinkurl) + channelHandle;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/png");
        startActivity(Intent.createChooser(intent, "Share using"));
        // The bitmap is recycled after the chooser starts, because the stored copy is what gets
        // shared.
        img.recycle();
    }

}
