/*
 * Hosts a FormView in full screen and acts on what its callbacks ask for: returning the filled
 * data, asking for permissions, picking and editing media, scanning codes, taking location fixes
 * and opening channels. Media moves in two steps. A picker result is turned into a file path and
 * sent to an editor activity, and the url the editor returns is written into the form with
 * statusCode and statusMessage. The fields hold this state between a request and its result. A
 * local LOCATION_UPDATE receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ImageEncoder;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.FormView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's (or role's) intro form in full screen. Extras: "introid" the form page (without it,
 * the stored form "formid" is shown), "formid", "channelserverid", "FromPending" from the launch router. The form script talks to it through IntroFormCallbacks; the data the form
 * hands back is returned with result 1 and extra "introdata". Media fields go through a picker
 * (camera 1017, gallery 1018, documents 1019, audio 1020, video 1021) and an editor (1022) whose
 * "url" goes back into the form; a scan (401) likewise.
 */
public class IntroFormActivity extends BaseActivity {

    Handler handler;
    BaseActivity hostActivity;
    ProgressDialog progressDialog;
    FormView formView;
    /**
     * Read from the intent extras and forwarded to the media editor as formId and channelId.
     */
    long formId, channelServerId;
    String introData = "", formCode = "", formKey = "";
    /**
     * When a camera request is granted, a true cameraPermissionAsked sends it to the scanner and a
     * false one to photo capture; handlePermissionGranted clears it before asking for the camera.
     */
    boolean cameraPermissionAsked, locationPending;
    String statusMessage = "";
    /**
     * statusCode and statusCount act as media kind and source when the storage permission is
     * granted; statusCode and statusMessage also go back to the form with an edited media url.
     */
    int statusCode, statusCount;
    String productId, quantityProperty, formItemKey, formItemType;
    /**
     * Created together with the activity, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final LocationUpdateReceiver locationReceiver = new LocationUpdateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_form);
        setSupportActionBar(findViewById(R.id.intro_toolbar));
        getSupportActionBar().setTitle(R.string.fill_intro);
        // The handler is tied to the main thread's looper, so the posted IntroProgressTask runs
        // only after onCreate returns.
        handler = new Handler();
        hostActivity = this;
        formId = getIntent().getLongExtra("formid", 0);
        channelServerId = getIntent().getLongExtra("channelserverid", 0);
        formView = findViewById(R.id.intro_form_view);
        formView.setCallBack(new IntroFormCallbacks(this));
        // An introid extra loads that form page directly; without it, the stored form formId is
        // displayed.
        if (getIntent().hasExtra("introid")) formView.loadForm(getIntent().getStringExtra("introid"), false);
        else formView.display(formId, true);
        findViewById(R.id.submit_btn).setOnClickListener(new SubmitClickListener(this));
        findViewById(R.id.cancel_btn).setOnClickListener(new CancelClickListener(this));
        AppCore.AppState.registerLocalReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"), true);
        handler.post(new IntroProgressTask(this));
    }

    @Override
    protected void onDestroy() {
        AppCore.AppState.unregisterLocalReceiver(locationReceiver, true);
        super.onDestroy();
    }

    /** The form's data came back: it is the intro the caller waits for, or the chosen role's form that the onboarding waits for. */
    void handleResult(String data) {
        introData = data;
        // Result code 1, not RESULT_OK, marks the returned intro data for the caller.
        setResult(1, new Intent().putExtra("introdata", data));
        // When the pending-role router launched this screen, the pending flag is cleared and saved
        // before the launch flow continues; finish runs in either case.
        if (getIntent().getBooleanExtra("FromPending", false)) {
            AppCore.AppState.session.roleSelection.formPending = false;
            AppCore.AppState.session.roleSelection.save();
            AppCore.AppState.session.openNextScreen();
        }
        finish();
    }

    /** Cart, price and payment lines the form reports, shown above it. */
    void showSummary(String text) {
        TextView summary = findViewById(R.id.intro_summary);
        summary.setText(text);
        summary.setVisibility(View.VISIBLE);
    }

    /** 103 media, 104 location, 105 camera: true when granted, else asked for (onRequestPermissionsResult goes on). */
    boolean checkPermission(int requestCode) {
        // 104 maps to fine location, 105 to camera, and any other code, 103 included, to reading
        // external storage.
        String permission = requestCode == 105 ? Manifest.permission.CAMERA
                : requestCode == 104 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return true;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // A denied or cancelled request does nothing, and the form has to ask again.
        if (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED) return;
        // A granted storage request resumes the media flow with the saved kind and source.
        if (requestCode == 103) handlePermissionGranted(statusCode, statusCount);
        else if (requestCode == 105 && cameraPermissionAsked) scanBarcode();
        else if (requestCode == 105) captureImage();
    }

    void scanBarcode() {
        startActivityForResult(new Intent(this, ScannerActivity.class), 401);
    }

    void captureImage() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1017);
    }

    void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1018);
    }

    /** Media of kind 1 image (source 0: ask camera or library), 2 video, 3 audio, 4 document. */
    void handlePermissionGranted(int kind, int source) {
        // Source 0 asks whether to take or choose a photo; any other image source goes straight to
        // the camera after its permission check.
        if (kind == 1 && source == 0) {
            CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("Add Photo!")
                    .setItems(options, new PhotoSourceDialogListener(this, options)).show();
        } else if (kind == 1) {
            // Cleared so that a granted camera permission leads to captureImage and not to the
            // scanner.
            cameraPermissionAsked = false;
            if (checkPermission(105)) captureImage();
        } else if (kind == 2) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1021);
        } else if (kind == 3) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1020);
        } else if (kind == 4) {
            startActivityForResult(new Intent(this, DocBrowserActivity.class), 1019);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result reports only a failed scan; other cancelled pickers return
        // without a message.
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == 401) AppCore.AppState.core.showToast("Unable to scan", 0);
            return;
        }
        if (requestCode == 401) {
            // formCode and formKey identify the field that asked for the scan; the value format
            // arrives as an int, defaults to 0, and is passed on as text.
            formView.setScanResult(formCode, formKey, String.valueOf(data.getIntExtra("valueformat", 0)), data.getStringExtra("rawvalue"));
        } else if (requestCode == 1022) {
            formView.setMediaValue(data.getStringExtra("url"), statusCode, statusMessage);
        } else if (requestCode >= 1017 && requestCode <= 1021) {
            // The picker code selects the editor: 1019 the PDF editor, 1020 audio, 1021 video, and
            // camera 1017 and gallery 1018 the image editor.
            Class<?> editor = requestCode == 1019 ? PDFEditorActivity.class : requestCode == 1020 ? AudioEditorActivity.class : requestCode == 1021 ? VideoEditorActivity.class : ImageEditorActivity.class;
            // The path comes from the camera thumbnail saved as a file (1017), the video path
            // resolver (1021), the raw document uri path (1019), or filePath for gallery and audio
            // uris.
            String path = requestCode == 1017 ? new ImageEncoder(this).saveBitmap((Bitmap) data.getExtras().get("data"))
                    : requestCode == 1021 ? VideoPathResolver.getPath(this, data.getData()) : requestCode == 1019 ? data.getData().getPath() : filePath(data.getData());
            // Every editor starts with request 1022, so its url comes back through the 1022 branch
            // above; the upload type is fixed at 3.
            startActivityForResult(new Intent(this, editor).putExtra("selectedmedia", path).putExtra("formId", formId)
                    .putExtra("channelId", channelServerId).putExtra("uploadtype", 3)
                    .putExtra("deviceId", AppCore.AppState.core.deviceId), 1022);
        }
    }

    private String filePath(Uri uri) {
        // Reads the media store's _data column; when the cursor is null or has no row, the uri's
        // own path is used instead.
        try (Cursor c = getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        }
        return uri.getPath();
    }

    /** A location fix for the field key (type): handed to the form as {"lat","long"}. */
    void submitLocationForm(String key, String type, String lat, String lng) {
        try {
            // For example, lat "1.5" and lng "2" give the value {"lat":"1.5","long":"2"} for that
            // key.
            formView.setLocationValue(key, new JSONObject().put("lat", lat).put("long", lng).toString(), type);
        } catch (JSONException ignored) {
            // only string values
        }
        // Any progress dialog still showing is closed, whether or not the value was set.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    void openKast(long kastId, long channelId) {
        startActivity(new Intent(this, KastActivity.class).putExtra("kastID", kastId).putExtra("channelID", channelId)
                .putExtra("requestFrom", "Chat"));
    }

    /** Opens the channel's screen by its type: 1-2 inbox, 3 forms, 4-5 chat, 6 cabinet, 7 directory. */
    void openChannel(long channelId, long serverChannelId, String channelName) {
        // The channel's stored row decides the screen; an unknown id or a type outside 1 to 7
        // opens nothing, and the cursor is closed in finally either way.
        Cursor c = new ChannelDatabase(this).getChannel(channelId);
        try {
            if (!c.moveToFirst()) return;
            int type = c.getInt(c.getColumnIndex("ChannelType"));
            Intent i;
            if (type == 1 || type == 2 || type == 3) {
                // Types 1 to 3 open the home screen, or the gallery home when appMode is 8,
                // placing FormGalleryFrag for type 3 and KastInbox otherwise.
                i = new Intent(this, AppSettings.appMode != 8 ? HomeActivity.class : GalleryHomeActivity.class)
                        .putExtra("FragmentToPlace", type == 3 ? "FormGalleryFrag" : "KastInbox").putExtra("channelServerID", serverChannelId)
                        .putExtra("channelID", channelId).putExtra("channelName", channelName)
                        .putExtra("channelDesc", c.getString(c.getColumnIndex("ChannelDesc"))).putExtra("openInbox", true);
            } else if (type == 4 || type == 5) {
                Cursor threads = new ChannelDatabase(this).getChatThreads(channelId);
                // More than one chat thread opens the thread list; zero or one opens the chat
                // directly with the first thread's id, or 0 when there is none.
                if (threads.getCount() > 1) {
                    i = new Intent(this, ChatThreadList.class).putExtra("kastid", 0).putExtra("title", channelName).putExtra("channelid", channelId);
                } else {
                    // Channel type 4 opens thread type 4, and type 5 opens thread type 3.
                    i = new Intent(this, KastChatActivity.class).putExtra("pthreadid", threads.moveToFirst() ? threads.getLong(threads.getColumnIndex("_id")) : 0)
                            .putExtra("kastid", 0).putExtra("title", channelName).putExtra("channelid", channelId)
                            .putExtra("titlesub", c.getString(c.getColumnIndex("AccountHandle"))).putExtra("threadtype", type == 4 ? 4 : 3);
                }
                threads.close();
            } else if (type == 6) {
                // A resource value of "0" picks the expandable cabinet view, and any other value
                // picks the list view.
                i = new Intent(this, getString(R.string.show_old_cabinet_UI).equals("0") ? CabinetExpandableListView.class : CabinetListActivity.class)
                        .putExtra("title", channelName).putExtra("channelid", channelId).putExtra("channelHandle", c.getString(c.getColumnIndex("ChannelHandle")));
            } else if (type == 7) {
                // Likewise, "0" picks the older directory screen and any other value the new one,
                // which receives the channel's category, logo and author types.
                i = new Intent(this, getString(R.string.enable_new_dir).equals("0") ? DirectoryActivity.class : DirectoryNewActivity.class)
                        .putExtra("title", channelName).putExtra("channelid", channelId).putExtra("channelHandle", c.getString(c.getColumnIndex("ChannelHandle")))
                        .putExtra("channelcategory", c.getString(c.getColumnIndex("ChannelCategory"))).putExtra("channelIconURL", c.getString(c.getColumnIndex("ChannelLogo")))
                        .putExtra("subscriberAuthType", c.getInt(c.getColumnIndex("SubscriberAuthorType"))).putExtra("authorType", c.getInt(c.getColumnIndex("AuthorType")))
                        .putExtra("channelType", type);
            } else {
                return;
            }
            startActivityForResult(i, 26);
        } finally {
            c.close();
        }
    }

    /** Composes a message with the form of a subscribed channel. */
    void openComposeMessage(ChannelItem form, long serverChannelId) {
        ChannelDatabase db = new ChannelDatabase(this);
        // The local channel is found from the form's own server channel id, while the name shown
        // comes from the serverChannelId argument.
        long channelId = db.getLocalChannelId(form.serverChannelId);
        try (Cursor c = db.getChannel(channelId)) {
            // With no local row for the channel, no compose screen opens, and try-with-resources
            // still closes the cursor.
            if (!c.moveToFirst()) return;
            Bundle b = new Bundle();
            b.putString("channelName", db.getChannelName(serverChannelId));
            b.putLong("serverChannelID", form.serverChannelId);
            b.putLong("channelID", channelId);
            b.putString("channelHandle", c.getString(c.getColumnIndexOrThrow("ChannelHandle")));
            b.putString("channelcategory", c.getString(c.getColumnIndexOrThrow("ChannelCategory")));
            b.putString("channelIconURL", c.getString(c.getColumnIndexOrThrow("ChannelLogo")));
            b.putInt("subscriberAuthType", c.getInt(c.getColumnIndexOrThrow("SubscriberAuthorType")));
            b.putInt("authorType", c.getInt(c.getColumnIndexOrThrow("AuthorType")));
            b.putInt("channelType", c.getInt(c.getColumnIndexOrThrow("ChannelType")));
            // The channel details travel in a bundle under intentparam, with kastType fixed at 1
            // and the form's item id passed as a separate extra.
            b.putInt("kastType", 1);
            startActivity(new Intent(this, ComposeMessageActivity.class).putExtra("intentparam", b).putExtra("isFormTab", true)
                    .putExtra("formItemId", form.formItemId));
        }
    }
}
