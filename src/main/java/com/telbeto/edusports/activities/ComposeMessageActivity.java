/*
 * Compose screen for a channel post, either a kast or a poll. It gathers the post from its text
 * fields and from screen state: media path and type, coordinates, the linked form and the schedule
 * time. Posting runs in order: publish validates and settles the location, then the FormLink
 * object asks the form page for its data. After that, buildBundle packs everything, and sendBundle
 * inserts a local row and starts a MediaUploadTask. Picker, camera, editor, scanner and payment
 * screens all come back through onActivityResult, which dispatches on request code. Permission
 * grants replay the action that asked for them, using state kept in fields such as chatState,
 * callRequested and paymentPending.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ExpiryTimer;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.FormView;
import com.telbeto.edusports.views.LKDonutProgress;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.channel.model.ChannelItem;
import app.channel.network.upload.MediaUploadTask;

/**
 * Writes a kast (kastType 1) or a poll (2) into a channel and publishes it: title, body, one
 * image, video or audio file, the location, a linked form of the channel and a send time. Extras:
 * "intentparam" (channel bundle with kastType), "duplicatekastid" (a kast to copy), "isFormTab" +
 * "formItemId" (the form to link), "localkastId" (the draft this compose continues).
 * <p>
 * Publishing: the linked form page is asked for its data (the page answers through
 * ComposeMessageHolder), then the kast is stored as a local row and sent to the API with
 * "ContentSendContentMessage"; ComposeUploadCallback marks the row sent (4), shows the success
 * dialog and deletes the draft. Preview shows the same bundle in PreviewKastActivity. Leaving with
 * unsent text keeps it as a draft row of the channel.
 */
public class ComposeMessageActivity extends BaseActivity {
    /**
     * onActivityResult dispatches on these request codes. PICK_*, CAMERA and RECORD set the kast's
     * own media. The FIELD_* codes send a file through an editor for a form field instead. SCAN
     * and PAYMENT carry results back to the form page.
     */
    static final int PICK_FORM = 1010, PICK_IMAGE = 1012, PICK_AUDIO = 1013, PICK_VIDEO = 1014, CAMERA = 1015,
            FIELD_CAMERA = 1017, FIELD_IMAGE = 1018, FIELD_AUDIO = 1020, FIELD_VIDEO = 1021,
            FIELD_EDITOR = 1022, PAYMENT = 1030, RECORD = 1044, SCAN = 401;

    Handler handler;
    Activity hostActivity, thisActivity;
    Context context;
    Bundle extras;
    /**
     * kastId is the kast to duplicate ("duplicatekastid", 0 for none). kastDbId is the id of the
     * local row inserted by the last sendBundle; it stays 0 until the first send.
     */
    long kastId, kastServerId, formServerId, kastDbId;
    /**
     * mediaType is 0 none, 1 image, 2 video or 3 audio; kastType is 1 kast or 2 poll. chatState
     * and stateValue keep the last field file request, so a storage-permission grant can replay
     * it.
     */
    int uploadProgress, chatState, stateValue, mediaType, kastType;
    /**
     * latitude and longitude stay empty until a fix is known. scheduleTime holds a UTC string once
     * picked. cameraPath is set before a camera intent starts and is read back when its result
     * arrives.
     */
    String chatExtra = "", statusText = "", chatId = "", callRoomId = "", callToken = "", pendingPaymentUid = "",
            pendingReceiptId = "", latitude = "", longitude = "", pendingMessage = "", pendingText = "", kastTitle = "",
            pendingAttachment = "", mediaPath = "", cameraPath = "", scheduleTime = "";
    /**
     * previewMode and pendingPublish tell FormLink.send whether to continue when no form is
     * linked. attachLocation follows the location chip, scheduled follows the radio group, and
     * fieldPhoto picks FIELD_CAMERA over CAMERA.
     */
    boolean paymentPending, refreshBlocked, callRequested, previewRequested, previewMode, pendingPublish, isRefreshing,
            awaitingLocation, attachLocation, scheduled, fieldPhoto;
    ProgressDialog progressDialog;
    /**
     * The shared app core: it shows toasts and supplies deviceId and the account status that gates
     * sending.
     */
    NetworkChecker uiHelper;
    /** The linked form page, driven under the names its callers use. */
    FormLink composer, messageSender, messageLoader, messenger, messaging;
    /**
     * Receives the form view's callbacks (set in onCreate) and is handed to PollTask and
     * PreviewKastTask.
     */
    ComposeMessageHolder holder;
    FormView formView;
    ChannelItem form;
    /**
     * The running upload. While it is non-null and not FINISHED, uploading() is true, which blocks
     * publish, sendBundle and the draft save on back.
     */
    MediaUploadTask uploader;
    /**
     * Registered for "LOCATION_UPDATE" in onCreate and unregistered in onDestroy, so it lives
     * exactly as long as the screen.
     */
    private final ComposeMessageLocationReceiver locationReceiver = new ComposeMessageLocationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);
        handler = new Handler();
        hostActivity = thisActivity = this;
        context = this;
        uiHelper = AppCore.AppState.core;
        extras = getIntent().getBundleExtra("intentparam");
        // A missing bundle becomes an empty one, so the later getInt and getLong calls on channel
        // keys return 0 rather than failing.
        if (extras == null) extras = new Bundle();
        kastType = extras.getInt("kastType", 1);
        kastId = getIntent().getLongExtra("duplicatekastid", 0);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The title can only be set after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setTitle(extras.getString("channelName", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One FormLink instance is stored under all five names, so a call through any of them
        // reaches the same methods.
        composer = messageSender = messageLoader = messenger = messaging = new FormLink();
        holder = new ComposeMessageHolder(this);
        formView = findViewById(R.id.newk_formview);
        // The callback has to be in place before copyKast or selectForm, further down, can load a
        // form into the view.
        formView.setCallBack(holder);
        // Posted rather than run directly, so it executes after onCreate has returned.
        handler.post(new ComposeMessageProgressRunnable(this));

        View root = findViewById(R.id.newk_root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ComposeLayoutListener(this, root));
        // Paired with the unregister call in onDestroy.
        AppCore.AppState.registerLocalReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"), true);

        // The option fields show only for a poll, and the title hint switches to the question
        // text.
        findViewById(R.id.newk_pollparent).setVisibility(kastType == 2 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.newk_title)).setHint(kastType == 2 ? R.string.compose_question : R.string.compose_title);
        ((RadioGroup) findViewById(R.id.newk_schedule)).setOnCheckedChangeListener(new ComposeRadioListener(this));
        bindButtons();

        // Both a duplicated kast and a continued draft go through copyKast. When both extras are
        // present, the draft runs second, so its title, body, media and location win.
        if (kastId != 0) copyKast(kastId);
        long draftId = getIntent().getLongExtra("localkastId", 0);
        if (draftId != 0) copyKast(draftId);
        // Forms are matched by formItemId; a missing "formItemId" extra searches for 0.
        if (getIntent().getBooleanExtra("isFormTab", false)) selectForm(getIntent().getLongExtra("formItemId", 0));
    }

    /**
     * Wires every button on the screen; their results come back through onActivityResult or
     * publish.
     */
    private void bindButtons() {
        findViewById(R.id.newk_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send and preview share publish and differ only in the flag.
                publish(false);
            }
        });
        findViewById(R.id.newk_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish(true);
            }
        });
        findViewById(R.id.newk_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
        findViewById(R.id.newk_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO);
            }
        });
        findViewById(R.id.newk_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two choices are take photo and pick audio; AttachmentChoiceListener acts on
                // the index that was tapped.
                new AlertDialog.Builder(ComposeMessageActivity.this, R.style.MyAlertDialogStyle)
                        .setItems(new CharSequence[]{getString(R.string.compose_take_photo), getString(R.string.compose_pick_audio)},
                                new AttachmentChoiceListener(ComposeMessageActivity.this)).show();
            }
        });
        findViewById(R.id.newk_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ComposeMessageActivity.this, AudioRecordActivity.class), RECORD);
            }
        });
        findViewById(R.id.newk_removemedia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMedia("", 0);
            }
        });
        findViewById(R.id.newk_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip posts a PollTask instead of toggling the location itself; startPolling
                // also runs when location permission 104 is granted.
                handler.post(new PollTask(holder));
            }
        });
        findViewById(R.id.newk_formname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen form returns under PICK_FORM as "formItemId" and is then looked up in
                // selectForm.
                startActivityForResult(new Intent(ComposeMessageActivity.this, FormSelectActivity.class)
                        .putExtra("serverChannelID", extras.getLong("serverChannelID"))
                        .putExtra("channelType", extras.getInt("channelType")), PICK_FORM);
            }
        });
        findViewById(R.id.newk_scheduletime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickScheduleTime();
            }
        });
        findViewById(R.id.newk_cancelupload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while an upload object exists.
                if (uploader != null) uploader.cancel(true);
            }
        });
    }

    /**
     * Reads a view's current text, so validation and bundle building always see what is on screen,
     * not a cached copy.
     */
    String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    /** Title, body, media and location of a stored kast (a duplicated kast or a draft). */
    void copyKast(long id) {
        Cursor c = new ChannelDatabase(this).getKast(id);
        try {
            // With no row, nothing on screen changes, and the finally block still closes the
            // cursor.
            if (!c.moveToFirst()) return;
            kastTitle = str(c, "Title");
            ((EditText) findViewById(R.id.newk_title)).setText(kastTitle);
            ((EditText) findViewById(R.id.newk_body)).setText(str(c, "Description"));
            String path = str(c, "MediaPath");
            // Media is restored only if the file still exists on disk; its type comes from the
            // URLType column.
            if (!path.isEmpty() && new File(path).isFile()) setMedia(path, c.getInt(c.getColumnIndex("URLType")));
            latitude = str(c, "LocationLat");
            longitude = str(c, "LocationLong");
            // A stored latitude switches the location chip on. For example, a NULL LocationLat
            // reads as "", which leaves the chip off.
            attachLocation = !latitude.isEmpty();
            showLocation();
        } finally {
            c.close();
        }
    }

    /**
     * Returns "" both when the column is missing (index -1) and when it holds SQL NULL, so callers
     * can test isEmpty without null checks.
     */
    static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    // ---- Media of the kast.

    /** type 1 image, 2 video, 3 audio; an empty path removes the media. */
    void setMedia(String path, int type) {
        // A null path is treated as empty. An empty path forces type 0 whatever type was passed,
        // which hides the preview, the info text and the remove button.
        mediaPath = path == null ? "" : path;
        mediaType = mediaPath.isEmpty() ? 0 : type;
        ImageView image = findViewById(R.id.image_player);
        image.setVisibility(mediaType == 1 ? View.VISIBLE : View.GONE);
        // Only images get a preview bitmap; video and audio show just the name and size line.
        if (mediaType == 1) image.setImageBitmap(BitmapFactory.decodeFile(mediaPath));
        TextView info = findViewById(R.id.newk_mediainfo);
        info.setVisibility(mediaType == 0 ? View.GONE : View.VISIBLE);
        // The size uses integer division. For example, a 1,500,000-byte file shows as 1464 KB, and
        // a file under 1024 bytes shows 0 KB.
        info.setText(mediaType == 0 ? "" : new File(mediaPath).getName() + " (" + new File(mediaPath).length() / 1024 + " KB)");
        findViewById(R.id.newk_removemedia).setVisibility(mediaType == 0 ? View.GONE : View.VISIBLE);
    }

    void takePhoto() {
        // Returns until camera permission (105) is granted; the grant callback calls takePhoto
        // again unless a scan was requested.
        if (!checkPermission(105)) return;
        try {
            File dir = new File(getFilesDir(), "LK/camera");
            // The return value of mkdirs is ignored; a missing directory shows up later as a
            // failure of the camera intent or the URI.
            dir.mkdirs();
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpeg");
            // Saved before launching so that onActivityResult can find the file. The camera writes
            // straight to it through the FileProvider URI.
            cameraPath = photo.getPath();
            // getUriForFile throws IllegalArgumentException when the authority or path is not
            // configured for the provider, and the catch below turns that into a toast.
            Uri uri = FileProvider.getUriForFile(this, "com.telbeto.edusports.fileprovider", photo);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), fieldPhoto ? FIELD_CAMERA : CAMERA);
        } catch (RuntimeException e) {
            uiHelper.showToast(getString(R.string.error_media_sending), Toast.LENGTH_SHORT);
        }
    }

    String pathOf(Uri uri) {
        // A null URI gives "". When the resolver finds no file path, the raw URI path is used
        // instead.
        if (uri == null) return "";
        String path = VideoPathResolver.getPath(this, uri);
        return path == null ? uri.getPath() : path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo mode is reset on every camera return, cancelled ones included, before the
        // RESULT_OK check, so the next photo defaults to kast media.
        if (requestCode == FIELD_CAMERA || requestCode == CAMERA) fieldPhoto = false;
        // A cancelled or failed result changes nothing else.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case PICK_IMAGE:
                setMedia(pathOf(data.getData()), 1);
                break;
            case PICK_VIDEO:
                setMedia(pathOf(data.getData()), 2);
                break;
            case PICK_AUDIO:
                setMedia(pathOf(data.getData()), 3);
                break;
            case CAMERA:
                // No data intent is used here, because the camera wrote to cameraPath through
                // EXTRA_OUTPUT.
                setMedia(cameraPath, 1);
                break;
            case RECORD:
                setMedia(data.getStringExtra("result"), 3);
                break;
            case PICK_FORM:
                selectForm(data.getLongExtra("formItemId", 0));
                break;
            case FIELD_CAMERA:
                // A form field photo goes to the image editor, which uploads it, rather than
                // becoming the kast media.
                openEditor(ImageEditorActivity.class, cameraPath);
                break;
            case FIELD_IMAGE:
                openEditor(ImageEditorActivity.class, pathOf(data.getData()));
                break;
            case FIELD_AUDIO:
                openEditor(AudioEditorActivity.class, pathOf(data.getData()));
                break;
            case FIELD_VIDEO:
                openEditor(VideoEditorActivity.class, pathOf(data.getData()));
                break;
            case FIELD_EDITOR:
                String url = data.getStringExtra("url");
                // The url from the editor goes into the form field recorded by applyChatState; an
                // empty or missing url is dropped.
                if (url != null && !url.isEmpty()) formView.setEditorValue(url, chatState, chatId);
                break;
            case SCAN:
                // The scan result goes to the field named by callRoomId and callToken. The integer
                // format is passed as text, with 0 when it is missing.
                formView.setScanResult(callRoomId, callToken, String.valueOf(data.getIntExtra("valueformat", 0)),
                        data.getStringExtra("rawvalue"));
                break;
            case PAYMENT:
                formView.setPaymentResult(data.getStringExtra("transid"), data.getStringExtra("amount"),
                        data.getStringExtra("currency"), data.getIntExtra("paymentStatus", 0));
                break;
        }
    }

    /** A file for a form field goes through its editor, which uploads it and returns the url. */
    void openEditor(Class<?> editor, String path) {
        // Upload type 3, the linked form's server id and the channel travel with the file. The
        // editor's answer comes back under FIELD_EDITOR.
        startActivityForResult(new Intent(this, editor).putExtra("selectedmedia", path).putExtra("formId", formServerId)
                .putExtra("channelId", extras.getLong("serverChannelID")).putExtra("uploadtype", 3)
                .putExtra("deviceId", AppCore.AppState.core.deviceId), FIELD_EDITOR);
    }

    // ---- Permissions: 103 media, 104 location, 105 camera.

    boolean checkPermission(int requestCode) {
        // 104 maps to fine location and 105 to camera; every other code, 103 included, maps to
        // storage read. When check() is false, the answer arrives later in
        // onRequestPermissionsResult with the same code.
        String permission = requestCode == 104 ? Manifest.permission.ACCESS_FINE_LOCATION
                : requestCode == 105 ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE;
        return new PermissionChecker(this, permission, requestCode).check();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results and denials do nothing; 0 is PackageManager.PERMISSION_GRANTED.
        if (grantResults.length == 0 || grantResults[0] != 0) return;
        // Each grant replays the action that asked for it, using flags set beforehand.
        // paymentPending separates a form location request from the chip, and callRequested
        // separates a scan from a photo.
        if (requestCode == 103) applyChatState(chatState, stateValue);
        else if (requestCode == 104 && paymentPending) requestLocation();
        else if (requestCode == 104) startPolling();
        else if (requestCode == 105 && callRequested) startCall();
        else if (requestCode == 105) takePhoto();
    }

    /** The form asks for a file for its field chatId: kind 1 image (camera or library), 2 video, 3 audio. */
    void applyChatState(int kind, int maxLength) {
        // Kept so that a grant of 103 can replay the same request. Kinds other than 1 to 3 only
        // store the values.
        chatState = kind;
        stateValue = maxLength;
        if (kind == 1) {
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setItems(new CharSequence[]{getString(R.string.compose_take_photo), getString(R.string.compose_pick_image)},
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    // Set before takePhoto so the camera result is routed to
                                    // FIELD_CAMERA and then to the image editor.
                                    fieldPhoto = which == 0;
                                    if (which == 0) takePhoto();
                                    else startActivityForResult(new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), FIELD_IMAGE);
                                }
                            }).show();
        } else if (kind == 2) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), FIELD_VIDEO);
        } else if (kind == 3) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), FIELD_AUDIO);
        }
    }

    /** The form asks to scan a code into its field (callRoomId, callToken). */
    void startCall() {
        // Cleared first, so a later camera grant goes to takePhoto instead of the scanner.
        callRequested = false;
        startActivityForResult(new Intent(this, ScannerActivity.class), SCAN);
    }

    void startPayment(Bundle payment) {
        startActivityForResult(new Intent(this, PaymentGatewayActivity.class).putExtra("paymentBundle", payment), PAYMENT);
    }

    // ---- Location.

    LatLng lastLocation() {
        // Returns null when location is off or no provider exists; callers then ask the app core
        // for a fix.
        if (!AppCore.AppState.isLocationEnabled(this) || AppCore.AppState.locationProvider == null) return null;
        return AppCore.AppState.locationProvider.getLastLocation();
    }

    /** The location chip: attaches the current location to the kast, or takes it off. */
    void startPolling() {
        // Each tap flips the chip. The coordinates are cleared both ways, so switching on always
        // takes a fresh fix; without one, a request is made and the chip shows the pending text.
        attachLocation = !attachLocation;
        latitude = longitude = "";
        if (attachLocation) {
            LatLng fix = lastLocation();
            if (fix != null) {
                latitude = String.valueOf(fix.latitude);
                longitude = String.valueOf(fix.longitude);
            } else {
                AppCore.AppState.requestLocation();
            }
        }
        showLocation();
    }

    void showLocation() {
        TextView chip = findViewById(R.id.newk_location);
        // There are three states: off shows the add text, on without a latitude shows pending, and
        // on with a fix shows "lat, lng", for example "12.97, 77.59".
        chip.setText(!attachLocation ? getString(R.string.compose_add_location)
                : latitude.isEmpty() ? getString(R.string.compose_location_pending) : latitude + ", " + longitude);
    }

    /** The form asks for the location of its field (pendingPaymentUid, pendingReceiptId). */
    void requestLocation() {
        // The field keys are copied so they are still at hand when the fix arrives later;
        // awaitingLocation marks that wait.
        pendingMessage = pendingPaymentUid;
        pendingAttachment = pendingReceiptId;
        LatLng fix = lastLocation();
        if (fix != null) {
            sendWithLocation(pendingMessage, pendingAttachment, String.valueOf(fix.latitude), String.valueOf(fix.longitude));
        } else {
            if (progressDialog != null) progressDialog.show();
            awaitingLocation = true;
            AppCore.AppState.requestLocation();
        }
    }

    void sendWithLocation(String key, String key2, String lat, String lng) {
        try {
            // The form receives the value as a JSON string {"lat": ..., "long": ...}, both held as
            // strings.
            formView.setLocationValue(key, new JSONObject().put("lat", lat).put("long", lng).toString(), key2);
        } catch (JSONException ignored) {
            // only string values
        }
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    // ---- Linked form.

    void selectForm(long formItemId) {
        ChannelItem item = null;
        // Scans every form of the channel; the last match wins. With no match the form becomes
        // null and is hidden.
        for (ChannelItem f : new ChannelDatabase(this).getFormItems(extras.getLong("serverChannelID"))) {
            if (f.formItemId == formItemId) item = f;
        }
        updateForm(item);
    }

    /** Shows the form (null: none); parts not yet stored are fetched first (ComposeMessageChannelListener). */
    void updateForm(ChannelItem item) {
        form = item;
        // A server id of 0 means no form; sendBundle sends that 0 as formid.
        formServerId = item == null ? 0 : item.serverFormId;
        ((TextView) findViewById(R.id.newk_formname)).setText(item == null ? getString(R.string.compose_no_form) : item.formName);
        formView.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item == null) return;
        // The form loads at once only when all three statuses are non-zero. For example, fxd 1,
        // bhd 1 and vhd 0 takes the fetch path, with the progress bar shown until the listener
        // answers.
        if (item.fxdStatus != 0 && item.bhdStatus != 0 && item.vhdStatus != 0) {
            findViewById(R.id.newk_formprogress).setVisibility(View.GONE);
            formView.loadForm(item.formHtml, false);
        } else {
            Bundle parts = new Bundle();
            parts.putLong("formid", item.serverFormId);
            parts.putString("formhtml", item.formHtml);
            parts.putString("viewhtml", item.viewHtml);
            parts.putString("formfieldsxml", item.formFieldsXml);
            parts.putString("formname", item.formName);
            parts.putString("formthumbnail", item.formThumbnail);
            parts.putInt("fxdstatus", item.fxdStatus);
            parts.putInt("bhdstatus", item.bhdStatus);
            parts.putInt("vhdstatus", item.vhdStatus);
            findViewById(R.id.newk_formprogress).setVisibility(View.VISIBLE);
            new ExpiryTimer(parts, new ComposeMessageChannelListener(this), this);
        }
    }

    /** What the form page asked to keep under key (ComposeMessageHolder.openRecord). */
    void onCallReady(String key, String value) {
        // The value is kept in the "FormListFrag" preferences under key, where loadAndSubmitForm
        // reads it back ("" if absent).
        getSharedPreferences("FormListFrag", MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Hands a kept value back to the page (ComposeMessageHolder.saveForm). */
    void loadAndSubmitForm(String a, String key, String b, String c) {
        formView.restoreValue(a, b, key, getSharedPreferences("FormListFrag", MODE_PRIVATE).getString(key, ""), c);
    }

    String buildMessage(String html) {
        // Turns HTML from the form page into plain text with the tags removed.
        return Html.fromHtml(html).toString();
    }

    void displayMessage(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogLight).setMessage(message)
                .setPositiveButton(R.string.nw_ok, new ComposeMessageDismissListener(this)).show();
    }

    void openKast(long localKastId) {
        // Opens the kast by its local id, with channel id 0 and "Chat" as the source.
        startActivity(new Intent(this, KastActivity.class).putExtra("kastID", localKastId).putExtra("channelID", 0L)
                .putExtra("requestFrom", "Chat"));
    }

    /** Another form of a subscribed channel: composed in a new screen. */
    void openForm(ChannelItem item, long localChannelId) {
        Cursor c = new ChannelDatabase(this).getChannel(localChannelId);
        try {
            // With no local channel row, nothing is started.
            if (!c.moveToFirst()) return;
            Bundle b = new Bundle();
            b.putString("channelName", str(c, "ChannelName"));
            b.putLong("serverChannelID", item.serverChannelId);
            b.putLong("channelID", localChannelId);
            b.putString("channelHandle", str(c, "ChannelHandle"));
            b.putInt("channelType", c.getInt(c.getColumnIndex("ChannelType")));
            b.putInt("kastType", 1);
            // A new compose screen opens with isFormTab set, so its onCreate selects the form; the
            // kast type is always 1.
            startActivity(new Intent(this, ComposeMessageActivity.class).putExtra("intentparam", b)
                    .putExtra("isFormTab", true).putExtra("formItemId", item.formItemId));
        } finally {
            c.close();
        }
    }

    /** Opens a subscribed channel on the home screen. */
    void openChannel(long serverChannelId, long localChannelId, String name) {
        // App type 8 opens the gallery home; CLEAR_TOP reuses an existing home screen instead of
        // stacking a new one.
        startActivity(new Intent(this, AppSettings.appType != 8 ? HomeActivity.class : GalleryHomeActivity.class)
                .putExtra("FragmentToPlace", "KastInbox").putExtra("channelServerID", serverChannelId)
                .putExtra("channelID", localChannelId).putExtra("channelName", name).putExtra("openInbox", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // ---- Send time.

    void setSelectedOption(int checkedId) {
        // Only the "later" option counts as scheduled. Choosing it with no time opens the picker
        // right away. Switching back keeps scheduleTime, but buildBundle then sends "".
        scheduled = checkedId == R.id.newk_later;
        findViewById(R.id.newk_scheduletime).setVisibility(scheduled ? View.VISIBLE : View.GONE);
        if (scheduled && scheduleTime.isEmpty()) pickScheduleTime();
    }

    void pickScheduleTime() {
        // The picker starts at the current time. Calendar.set keeps the current seconds, so a time
        // picked as 14:30 while the clock reads :42 is stored with 42 seconds.
        final Calendar at = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                at.set(year, month, day);
                new TimePickerDialog(ComposeMessageActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        at.set(Calendar.HOUR_OF_DAY, hour);
                        at.set(Calendar.MINUTE, minute);
                        setScheduleTime(at.getTime());
                    }
                }, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), true).show();
            }
        }, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Sent as UTC "yyyy-MM-dd HH:mm:ss". */
    void setScheduleTime(Date time) {
        // The UTC string is stored for sending, while the label shows local time in a readable
        // form.
        scheduleTime = utc(time);
        ((TextView) findViewById(R.id.newk_scheduletime)).setText(
                new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(time));
    }

    static String utc(Date time) {
        // Locale.US keeps the digits ASCII whatever the device locale. For example, 14:30 local at
        // UTC+05:30 is stored as 09:00.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(time);
    }

    // ---- Preview and publish.

    /** Checks what was written, then asks the form page (if any) for its data; the data continues in PreviewKastTask. */
    void publish(boolean preview) {
        // Ignored while an upload runs.
        if (uploading()) return;
        // The flags are set before validation because FormLink.send reads them to decide whether
        // to continue without a form.
        previewRequested = previewMode = preview;
        pendingPublish = !preview;
        if (!validate()) {
            // A failed check clears the flags, so a later answer from the form page does not
            // publish.
            previewRequested = previewMode = pendingPublish = false;
            return;
        }
        // The location chip is on but no fix is stored yet. Without a fix, a request is made and
        // this call stops without sending.
        if (attachLocation && latitude.isEmpty()) {
            LatLng fix = lastLocation();
            if (fix == null) {
                AppCore.AppState.locationPending = true;
                AppCore.AppState.requestLocation();
                uiHelper.showToast(getString(R.string.compose_location_pending), Toast.LENGTH_SHORT);
                return;
            }
            latitude = String.valueOf(fix.latitude);
            longitude = String.valueOf(fix.longitude);
            showLocation();
        }
        // With a form, the page submits with checking on; without one, PreviewKastTask is posted
        // with empty form data.
        messageSender.send(true, false);
    }

    boolean validate() {
        String title = text(R.id.newk_title).trim();
        // Channel type 3 skips both the title check and the content check.
        if (extras.getInt("channelType") != 3 && title.isEmpty()) {
            uiHelper.showToast(getString(R.string.toast_blnkmsgtitle), Toast.LENGTH_LONG);
            return false;
        }
        if (kastType == 2) {
            // A poll needs at least two filled options out of five, in any positions; for example,
            // options 1 and 3 pass.
            if (options() < 2) {
                uiHelper.showToast(getString(R.string.compose_poll_options), Toast.LENGTH_LONG);
                return false;
            }
        } else if (extras.getInt("channelType") != 3 && mediaPath.isEmpty() && form == null
                && text(R.id.newk_body).trim().isEmpty()) {
            uiHelper.showToast(getString(R.string.toast_selectmedia), Toast.LENGTH_LONG);
            return false;
        }
        if (scheduled && scheduleTime.isEmpty()) {
            uiHelper.showToast(getString(R.string.compose_pick_time), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    static final int[] OPTION_IDS = {R.id.newk_option1, R.id.newk_option2, R.id.newk_option3, R.id.newk_option4, R.id.newk_option5};

    /**
     * Counts the option fields that are not blank.
     */
    int options() {
        int n = 0;
        for (int id : OPTION_IDS) if (!text(id).trim().isEmpty()) n++;
        return n;
    }

    /** Everything written, with the form page's data (formData). */
    Bundle buildBundle(String formData) {
        // Starts from a copy of the intent bundle, so the channel keys travel with the post.
        Bundle b = new Bundle(extras);
        b.putString("msgTitle", text(R.id.newk_title).trim());
        b.putString("msgContent", text(R.id.newk_body).trim());
        b.putString("selectedMediaFullPathName", mediaPath);
        b.putInt("mediaType", mediaType);
        // The coordinates and schedule time are sent only while their switches are on, even if
        // values are still stored.
        b.putString("locationLat", attachLocation ? latitude : "");
        b.putString("locationLong", attachLocation ? longitude : "");
        b.putLong("formid", formServerId);
        b.putString("formName", form == null ? "" : form.formName);
        b.putString("formXMLData", formData == null ? "" : formData);
        b.putInt("kastType", kastType);
        b.putString("scheduleTime", scheduled ? scheduleTime : "");
        int n = 0;
        for (int id : OPTION_IDS) {
            String option = text(id).trim();
            // Options are numbered without gaps. Filled fields 1, 3 and 5 become option1, option2
            // and option3 with optionnos 3. A kast stores none, so optionnos is 0.
            if (kastType == 2 && !option.isEmpty()) b.putString("option" + (++n), option);
        }
        b.putInt("optionnos", n);
        return b;
    }

    Bundle buildKastBundle(String formData) {
        return buildBundle(formData);
    }

    /** Stores the kast as a local row (kastDbId) and uploads it; ComposeUploadCallback takes the reply. */
    void sendBundle(Bundle b) {
        // Cleared first, so whatever happens next, the data step will not publish this kast again.
        pendingPublish = false;
        if (uploading()) return;
        // Account status 0 blocks sending and shows the server's message, or a default one.
        if (uiHelper.accountStatus == 0) {
            String why = uiHelper.accountMessage;
            uiHelper.showToast(why == null || why.isEmpty() ? getString(R.string.access_denied) : why, Toast.LENGTH_SHORT);
            return;
        }
        String path = b.getString("selectedMediaFullPathName", "");
        File file = null;
        // A path starting with "http" is treated as remote: no file is attached, and mediatype
        // goes out as 0.
        if (!path.isEmpty() && !path.startsWith("http")) {
            file = new File(path);
            // an image over 1 MB goes smaller
            if (b.getInt("mediaType") == 1 && file.length() > 1048576L) {
                Uri small = new ChatMessageSender(this).compressImage(Uri.fromFile(file), true);
                if (small != null && small.getPath() != null) file = new File(small.getPath());
            }
        }
        try {
            // Longitude is sent under "log", and is_kastlater is 1 exactly when a schedule time is
            // present.
            JSONObject p = new JSONObject()
                    .put("deviceid", uiHelper.deviceId)
                    .put("channelid", String.valueOf(b.getLong("serverChannelID")))
                    .put("kasttype", b.getInt("kastType"))
                    .put("msgtitle", b.getString("msgTitle"))
                    .put("msgbody", AppCore.AppState.encodeMessage(b.getString("msgContent")))
                    .put("creditsource", "").put("creditsourceurl", "").put("callbacknumber", "").put("callbackcc", "")
                    .put("lat", b.getString("locationLat")).put("log", b.getString("locationLong"))
                    .put("is_kastlater", b.getString("scheduleTime").isEmpty() ? 0 : 1)
                    .put("schedule_time", b.getString("scheduleTime"))
                    .put("mediatype", String.valueOf(file == null ? 0 : b.getInt("mediaType")))
                    .put("formid", b.getLong("formid"))
                    .put("formxmldata", b.getString("formXMLData"))
                    .put("editorvalue", "").put("editortype", 0).put("formlat", "").put("formlong", "")
                    .put("clsid", 0).put("stateid", 0).put("kastid", 0).put("createnew", 0)
                    .put("optionnos", b.getInt("optionnos"));
            for (int i = 1; i <= b.getInt("optionnos"); i++) p.put("option" + i, b.getString("option" + i));
            // The command name and the parameters are wrapped in the envelope passed to the upload
            // task.
            JSONObject request = new JSONObject().put("_mob_command", "ContentSendContentMessage").put("MobParam", p);
            // the row of an earlier attempt that was not sent goes
            if (kastDbId != 0) new ChannelDatabase(this).deleteLocalKast(kastDbId);
            // The row is inserted with status 1. It stores the original media path, not the
            // compressed copy, and its id also becomes AppCore.currentUploadId.
            kastDbId = saveRow(b, 1);
            AppCore.currentUploadId = kastDbId;
            AppCore.isUploading = true;
            uploadProgress = 0;
            findViewById(R.id.newk_upload).setVisibility(View.VISIBLE);
            findViewById(R.id.newk_initialpbar).setVisibility(View.VISIBLE);
            findViewById(R.id.newk_cancelupload).setVisibility(View.VISIBLE);
            LKDonutProgress donut = findViewById(R.id.newk_donut);
            uploader = new MediaUploadTask(this, false, request.toString(), file, new ComposeUploadCallback(this, donut));
            uploader.start();
        } catch (JSONException e) {
            // A JSONException can only come from building the request, which happens before any
            // row is inserted or upload started.
            uiHelper.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
        }
    }

    boolean uploading() {
        // False before the first upload, after onUploadFailed clears the task, and once the task
        // reports FINISHED.
        return uploader != null && uploader.getStatus() != AsyncTask.Status.FINISHED;
    }

    void publishKast(Bundle b) {
        sendBundle(b);
    }

    /** A local kast row of the channel: SubmitStatus 0 a draft, 1 being sent (4 once sent). */
    long saveRow(Bundle b, int status) {
        ContentValues v = new ContentValues();
        v.put("ChannelID", extras.getLong("channelID"));
        v.put("KastsChannelServerID", extras.getLong("serverChannelID"));
        // Polls and kasts share the table and are told apart by MsgType.
        v.put("MsgType", b.getInt("kastType") == 2 ? "POLL" : "KAST");
        v.put("Title", b.getString("msgTitle"));
        v.put("Description", b.getString("msgContent"));
        v.put("MediaPath", b.getString("selectedMediaFullPathName"));
        v.put("URLType", b.getInt("mediaType"));
        v.put("LocationLat", b.getString("locationLat"));
        v.put("LocationLong", b.getString("locationLong"));
        // The form's server id goes into the ServerFromId column.
        v.put("ServerFromId", b.getLong("formid"));
        v.put("OptionCount", b.getInt("optionnos"));
        v.put("SubmitStatus", status);
        v.put("IsLocal", 1);
        v.put("IsRead", 1);
        // Both timestamps are now in UTC, in the same format as the schedule time.
        v.put("CreatedOn", utc(new Date()));
        v.put("ReceivedOn", utc(new Date()));
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return new ChannelDatabase(this).getDatabase().insert("LK_Kast", null, v);
    }

    /** The server refused the kast: its row stays as a draft to send again. */
    void onUploadFailed() {
        // Status 0 turns the row back into a draft; on back, onBackPressed replaces it with the
        // current text.
        new ChannelDatabase(this).updateStatus(kastDbId, 0);
        // Clearing the task lets publish and sendBundle run again.
        uploader = null;
        AppCore.currentUploadId = 0;
        AppCore.isUploading = false;
    }

    /** Leaving with unsent text keeps it as a draft (the draft row continued and an unsent row are replaced). */
    @Override
    public void onBackPressed() {
        // A draft is saved only when nothing is uploading and the title or body has text. Media,
        // location or poll options alone are not saved.
        if (!uploading() && !(text(R.id.newk_title).trim().isEmpty() && text(R.id.newk_body).trim().isEmpty())) {
            long old = getIntent().getLongExtra("localkastId", 0);
            // The draft this screen continued is replaced by the new one.
            if (old != 0) new ChannelDatabase(this).deleteLocalKast(old);
            if (kastDbId != 0) {
                Cursor c = new ChannelDatabase(this).getKast(kastDbId);
                try {
                    // The row from the last send is deleted only while its status is still 0,
                    // meaning the upload failed; rows still sending or already sent stay.
                    if (c.moveToFirst() && "0".equals(str(c, "SubmitStatus"))) new ChannelDatabase(this).deleteLocalKast(kastDbId);
                } finally {
                    c.close();
                }
            }
            // The draft is built with empty form data; going back goes ahead in every case.
            saveRow(buildBundle(""), 0);
            uiHelper.showToast(getString(R.string.toast_save_draft), Toast.LENGTH_SHORT);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        AppCore.AppState.unregisterLocalReceiver(locationReceiver, true);
        super.onDestroy();
    }

    /**
     * The compose screen's hold on its form page: one object under the names the callers use.
     * Without a form page the data step is skipped.
     */
    class FormLink {
        /** reset(keepText, keepMedia): clears what was written and reloads the form page blank. */
        void reset(boolean keepText, boolean keepMedia) {
            // Clears the title, body and the five option fields unless keepText is set.
            if (!keepText) {
                ((EditText) findViewById(R.id.newk_title)).setText("");
                ((EditText) findViewById(R.id.newk_body)).setText("");
                for (int id : OPTION_IDS) ((EditText) findViewById(id)).setText("");
            }
            if (!keepMedia) setMedia("", 0);
            // Always reloads the current form, which hides the form view when none is linked.
            updateForm(form);
        }

        /** Asks the form page for its data (it answers with setFormData); with no page, goes on at once. */
        void send(boolean check, boolean draft) {
            // With a form, the page's answer comes back through the view's callback. Without one,
            // the post goes on only when publish or preview asked for it.
            if (form != null) formView.submit(check, draft);
            else if (pendingPublish || previewMode) handler.post(new PreviewKastTask(holder, ""));
        }

        /** A message shown by the form page. */
        void send(String message, boolean flag) {
            formView.showMessage(message, flag);
        }

        /** Reloads the form page (edit: its edit page). */
        void load(boolean edit, boolean draft) {
            isRefreshing = false;
            // edit picks formHtml over viewHtml. It also clears isRefreshing, and does nothing
            // when no form is linked.
            if (form != null) formView.loadForm(edit ? form.formHtml : form.viewHtml, !edit);
        }

        /**
         * This method and the ones below pass values straight to formView and keep no state of
         * their own.
         */
        void postMessage(String userData, String a, String b) {
            formView.updateFieldValues(userData, a, b);
        }

        void postNotice(String userData, String a, String b) {
            formView.submitFieldValues(userData, a, b);
        }

        void sendMessage(int offline, String a, String b) {
            formView.showFormSent(String.valueOf(offline), a, b);
        }

        void submitPayment(String a, String b, String url, String c) {
            formView.showMedia(a, b, url, c);
        }
    }
}
