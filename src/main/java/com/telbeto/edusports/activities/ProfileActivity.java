/*
 * Shows the user's profile read-only and switches to an edit mode with name, e-mail, a photo
 * picker and the role's server form. A save can first upload a new photo, then build an
 * AppUpdateUserProfile request. It waits up to 10 s for a location fix when none is known, and on
 * a status_value of 1 writes the reply into the session, preferences and database. The form
 * reaches back through ProfileCallbacks for barcodes and media. Those requests go out by
 * permission checks and startActivityForResult, and come back in onActivityResult keyed by request
 * code. Local broadcasts for form changes and location updates are registered in onCreate and
 * removed in onDestroy.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.channel.model.ChannelItem;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.ImageEncoder;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.FormView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The user's profile: photo, name and e-mail, and the profile form of the user's role (a server
 * form shown in a FormView, bridged by ProfileCallbacks). The profile is saved with the API
 * command AppUpdateUserProfile, a new photo first goes up with AppUpdateProfilePhoto
 * (ProfileSubmitCallback). Extra "FROM": an Origin name.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /** Where the profile was opened: Settings, or Flash (the start of the app). */
    public enum Origin { Flash, Settings }

    /**
     * Runs the 10 s location timeout; set to null in onDestroy.
     */
    Handler handler;
    ProgressDialog progressDialog;
    /**
     * The activity itself, for code that needs it as a plain Activity.
     */
    Activity activityInstance;
    /** Submits the profile (the form page when there is one); null until the screen is set up. */
    ProfileActivity profileSubmitter;
    /**
     * The role's profile form; shown only when profileFormId is not 0.
     */
    FormView formView;
    /** The profile as shown (read-only), the submit button and the busy indicator. */
    View formContainer, editButton, progressView;
    /** The profile form's edit page. */
    String formData;
    /**
     * Flash when the extra FROM is "Flash", Settings for any other value, including none.
     */
    Origin formMode;
    /**
     * alertId is passed to showAlert as the media kind and to setMediaValue as the field id, so
     * one value serves both.
     */
    int uploadProgress, alertId, alertChannelId;
    /** The photo being uploaded. */
    File photo;
    /**
     * waitingForLocation is the guard the location timeout checks. submitClicked lets onFormData
     * go on to save. photoOnly set true skips saveProfile after the photo upload.
     */
    boolean editing, isEditMode, photoOnly, submitClicked, cameraPermissionAsked, waitingForLocation, hasPendingRequest, alertShown;
    /**
     * imagePath is a chosen photo not yet uploaded; it is null or empty when the photo did not
     * change.
     */
    String imagePath, pendingSource, pendingName, alertText, remotePeer, keyList;
    Boolean onlineStatus;
    /** The form data and the profile fields (JSON) waiting for a location fix. */
    String pendingProfileData, pendingProfileExtra;
    /**
     * 0 when the user's role has no profile form; most branches test this value.
     */
    private long profileFormId;
    private ProfileFormReceiver formReceiver;
    private ProfileLocationReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.profile_toolbar));
        getSupportActionBar().setTitle(getString(R.string.setting_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        handler = new Handler();
        activityInstance = this;
        String from = getIntent().getStringExtra("FROM");
        // Comparing the constant to the extra means a missing FROM gives Settings without a null
        // check.
        formMode = Origin.Flash.toString().equals(from) ? Origin.Flash : Origin.Settings;
        formView = findViewById(R.id.profile_form);
        formView.setCallBack(new ProfileCallbacks(this));
        formContainer = findViewById(R.id.profile_summary);
        editButton = findViewById(R.id.profile_submit);
        progressView = findViewById(R.id.profile_progress);
        editButton.setOnClickListener(new ProfileClickListener(this));
        findViewById(R.id.edit_btn).setOnClickListener(new ProfileEditClickListener(this));
        formReceiver = new ProfileFormReceiver(this);
        locationReceiver = new ProfileLocationReceiver(this);
        // Both receivers use the same true flag here and in onDestroy, so register and unregister
        // match.
        AppCore.AppState.registerLocalReceiver(formReceiver, new IntentFilter("LKAPP.PROFILE.FORM.CHANGE"), true);
        AppCore.AppState.registerLocalReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"), true);
        // profileFormId must be read before showProfile or enableEditing decide whether to show
        // the form view.
        reloadProfileForm();
        profileSubmitter = this;
        showProfile();
        loadProfileImage();
        // A user without a profile starts with the form.
        if (formMode == Origin.Flash || AppCore.AppState.session.profile.profileId == 0) {
            findViewById(R.id.edit_btn).setVisibility(View.GONE);
            enableEditing();
        }
    }

    @Override
    protected void onDestroy() {
        AppCore.AppState.unregisterLocalReceiver(formReceiver, true);
        AppCore.AppState.unregisterLocalReceiver(locationReceiver, true);
        // Cleared so a closed profile screen leaves no profile form in the shared app state.
        AppCore.AppState.profileForm = null;
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The read-only profile. */
    void showProfile() {
        // Name comes from the session, while mobile and e-mail fall back to an empty string when
        // null.
        ViewUtils.Profile p = AppCore.AppState.session.profile;
        ((TextView) findViewById(R.id.profile_name_text)).setText(AppCore.AppState.session.getUserName());
        ((TextView) findViewById(R.id.profile_mobile_text)).setText(p.mobileNumber == null ? "" : p.mobileNumber);
        ((TextView) findViewById(R.id.profile_email_text)).setText(p.email == null ? "" : p.email);
        formContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.profile_edit).setVisibility(View.GONE);
        findViewById(R.id.camIndication).setVisibility(View.GONE);
        // In read mode the photo container is not tappable; only the photo itself gets the avatar
        // listener.
        findViewById(R.id.imgContainer).setOnClickListener(null);
        findViewById(R.id.profile_photo).setOnClickListener(new ProfileAvatarClickListener(this));
        progressView.setVisibility(View.GONE);
        isEditMode = false;
    }

    /** Edit mode: the fields, the profile form and a tappable photo. */
    void enableEditing() {
        isEditMode = true;
        // editing tracks a save in flight, so entering edit mode resets it.
        editing = false;
        formContainer.setVisibility(View.GONE);
        showProfileForm(true);
        findViewById(R.id.profile_photo).setOnClickListener(null);
        findViewById(R.id.profile_photo).setClickable(false);
        // The container's listener is this activity's onClick, which offers camera or library.
        findViewById(R.id.imgContainer).setOnClickListener(this);
        findViewById(R.id.camIndication).setVisibility(View.VISIBLE);
        loadProfileImage();
    }

    /** The profile fields, and the profile form when the user's role has one (its edit page when edit). */
    void showProfileForm(boolean edit) {
        ViewUtils.Profile p = AppCore.AppState.session.profile;
        EditText name = findViewById(R.id.profile_name), email = findViewById(R.id.profile_email);
        name.setText(p.name);
        email.setText(p.email);
        name.setEnabled(edit);
        email.setEnabled(edit);
        findViewById(R.id.profile_edit).setVisibility(View.VISIBLE);
        editButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        progressView.setVisibility(View.GONE);
        // The form view is hidden when the role has none; otherwise it is redrawn with the
        // editable flag in step with the fields.
        formView.setVisibility(profileFormId != 0 ? View.VISIBLE : View.GONE);
        if (profileFormId != 0) {
            formView.editable = edit;
            formView.display(profileFormId, edit);
        }
    }

    /** The form of the user's role, read again (also when the server changes it). */
    void reloadProfileForm() {
        NetworkChecker session = AppCore.AppState.session;
        // A session without a role selection counts as no form (0).
        profileFormId = session.roleSelection != null ? session.roleSelection.formId : 0;
        formData = null;
        // Cleared before the early return, so a role without a form leaves no stale form in the
        // app state.
        AppCore.AppState.profileForm = null;
        if (profileFormId == 0) return;
        AppCore.AppState.profileForm = new AppCore.ProfileForm();
        AppCore.AppState.profileForm.formId = profileFormId;
        Cursor c = new ChannelDatabase(this).getForm(profileFormId);
        try {
            // Only the HtmlDataBody column is kept; if the form row is missing, formData stays
            // null.
            if (c.moveToFirst()) formData = c.getString(c.getColumnIndexOrThrow("HtmlDataBody"));
        } finally {
            c.close();
        }
        // A form change arriving while editing redraws the form at once.
        if (isEditMode) showProfileForm(true);
    }

    /** Submit, for ProfileSubmitYesListener: the form page checks and sends its data, without one the fields are saved. */
    void submit(boolean check, boolean send) {
        // With a form, validation and saving wait for the form to report its data through
        // onFormData.
        if (profileFormId != 0) {
            formView.submit(check, send);
        } else if (validateFields()) {
            startSaving();
        }
    }

    /** Shows the form of a saved profile (ProfileSaveRunnable). */
    void submit(long profileId, boolean edit) {
        // A profile id of 0 leaves the screen as it is.
        if (profileId != 0) showProfileForm(edit);
    }

    /** The data the profile form sent: saved with the profile after a submit. */
    void onFormData(String data) {
        // The data is kept even before a submit, so a later submit can still send it.
        pendingProfileData = data;
        if (submitClicked && validateFields()) startSaving();
    }

    private void startSaving() {
        // A normal save also uploads the photo if one was chosen, which then calls saveProfile.
        photoOnly = false;
        if (imagePath == null || imagePath.isEmpty()) saveProfile();
        else uploadImage();
    }

    boolean validateFields() {
        EditText name = findViewById(R.id.profile_name), email = findViewById(R.id.profile_email);
        if (name.getText().toString().trim().isEmpty()) {
            name.setError(getString(R.string.profile_name_required));
            return false;
        }
        String mail = email.getText().toString().trim();
        if (!mail.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            email.setError(getString(R.string.profile_email_invalid));
            return false;
        }
        return true;
    }

    /** Saves the profile; it waits for a location fix first when none is known and location may be read. */
    void saveProfile() {
        String extra;
        try {
            // Name and e-mail travel as a small JSON string so they can wait in
            // pendingProfileExtra for a location fix.
            extra = new JSONObject().put("name", ((EditText) findViewById(R.id.profile_name)).getText().toString().trim())
                    .put("email", ((EditText) findViewById(R.id.profile_email)).getText().toString().trim()).toString();
        } catch (JSONException e) {
            return;
        }
        findViewById(R.id.profile_edit).setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        NetworkChecker session = AppCore.AppState.session;
        // The wait only happens when no latitude is known and location access is available;
        // otherwise the known coordinates, or none, go straight out.
        if (session.latitude == null && AppCore.AppState.hasLocationAccess(this)) {
            pendingProfileExtra = extra;
            waitingForLocation = true;
            AppCore.AppState.requestLocation();
            // Without a fix in 10 s the profile goes without a location.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the wait was already ended, or the screen is closing, the timer does
                    // nothing. This keeps the profile from being sent twice.
                    if (!waitingForLocation || isFinishing()) return;
                    waitingForLocation = false;
                    saveProfileLocation(pendingProfileData, pendingProfileExtra, null, null);
                }
            }, 10000);
            return;
        }
        saveProfileLocation(pendingProfileData, extra, session.latitude, session.longitude);
    }

    /** Sends the profile (fields in extra, form data in data) with the location to the server and keeps it. */
    void saveProfileLocation(String data, String extra, String lat, String lon) {
        final NetworkChecker session = AppCore.AppState.session;
        // profileRequest calls getBytes on the form data, so null becomes an empty string here.
        final String formData = data == null ? "" : data;
        final JSONObject fields;
        try {
            fields = new JSONObject(extra);
        } catch (JSONException e) {
            return;
        }
        // Marks a save in flight; both the success and failure paths reset it.
        editing = true;
        // The request goes through MediaUploadTask with no file; the false flag is the same one
        // the photo upload uses.
        new MediaUploadTask(this, false, profileRequest(fields.optString("name"), fields.optString("email"), lat, lon, profileFormId, formData),
                null, new ApiCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onProgress(String tag, long done, long total) { }

            @Override
            public void onSuccess(String tag, JSONObject reply, String body) {
                editing = false;
                // A reply without status_value 1 is handled as a failure that shows the server's
                // status_text. With no text, the generic submit error is shown.
                if (reply.optInt("status_value") != 1) {
                    onFailure(tag, 0, reply.optString("status_text"), body);
                    return;
                }
                keepProfile(ProfileActivity.this, reply, fields.optString("name"), fields.optString("email"), formData, profileFormId);
                submitClicked = false;
                session.showToast(getString(R.string.profile_saved), Toast.LENGTH_SHORT);
                // RESULT_OK tells the opener the profile was saved.
                setResult(RESULT_OK);
                showProfile();
            }

            @Override
            public void onFailure(String tag, int status, String error, String body) {
                editing = false;
                session.showToast(error == null || error.isEmpty() ? getString(R.string.toast_errorsubmit) : error, Toast.LENGTH_LONG);
                // The failure path brings the edit views back so the user can try again.
                progressView.setVisibility(View.GONE);
                findViewById(R.id.profile_edit).setVisibility(View.VISIBLE);
                formView.setVisibility(profileFormId != 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled() {
                // A cancel reuses onFailure with an empty error, which shows the generic message.
                onFailure("", 0, "", "");
            }
        }).start();
    }

    /** The API request that saves the profile (command AppUpdateUserProfile; the form data Base64). */
    static String profileRequest(String name, String email, String lat, String lon, long formId, String formData) {
        NetworkChecker session = AppCore.AppState.session;
        try {
            // Missing coordinates go as empty strings. The form data is Base64 without line
            // breaks, so an empty form gives an empty string.
            JSONObject param = new JSONObject().put("deviceid", session.deviceId).put("name", name).put("email", email)
                    .put("mobile", session.profile.mobileNumber).put("ccode", session.profile.countryCode)
                    .put("lat", lat == null ? "" : lat).put("long", lon == null ? "" : lon).put("formid", formId)
                    .put("formdata", Base64.encodeToString(formData.getBytes(), Base64.NO_WRAP));
            return new JSONObject().put("_mob_command", "AppUpdateUserProfile").put("MobParam", param).toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, the request is the empty object "{}".
            return "{}";
        }
    }

    /** Keeps a profile the server accepted (its "profileid") in the session, its preferences and the database. */
    static void keepProfile(Activity activity, JSONObject reply, String name, String email, String formData, long formId) {
        NetworkChecker session = AppCore.AppState.session;
        ViewUtils.Profile p = session.profile;
        p.name = name;
        p.email = email;
        p.formData = formData;
        p.formDataId = formId;
        // Without "profileid" in the reply, the id becomes at least 1: 0 gives 1, and 42 stays 42.
        // A saved profile is then no longer 0, so onCreate stops forcing edit mode.
        p.profileId = p.id = reply.optLong("profileid", Math.max(p.profileId, 1));
        p.save();
        // The profile is also written to the local database under the current user id before the
        // session reloads it.
        new ChannelDatabase(activity).saveProfile(session.currentUserId, p.mobileNumber, p.countryCode, name, email);
        session.reloadProfile();
    }

    /** Uploads the chosen photo; ProfileSubmitCallback keeps it and goes on with refreshProfile. */
    void uploadImage() {
        photo = new File(imagePath);
        JSONObject envelope = new JSONObject();
        try {
            // Only the device id goes in the parameters; the photo travels as the upload's file.
            envelope.put("_mob_command", "AppUpdateProfilePhoto").put("MobParam", new JSONObject().put("deviceid", AppCore.AppState.session.deviceId));
        } catch (JSONException e) {
            return;
        }
        // ProgressDialogRunnable is called directly on this thread before the dialog is shown, not
        // posted.
        new ProgressDialogRunnable(this).run();
        progressDialog.show();
        // Upload progress restarts at 0 for each photo.
        uploadProgress = 0;
        new MediaUploadTask(this, false, envelope.toString(), photo, new ProfileSubmitCallback(this)).start();
    }

    /** After the photo went up: the profile is saved unless only the photo changed. */
    void refreshProfile() {
        // The chosen path is cleared first, so the next save does not upload the same photo again.
        imagePath = null;
        if (!photoOnly) saveProfile();
        else showProfile();
    }

    /** The stored photo, or the one chosen and not yet saved. */
    void loadProfileImage() {
        ImageView view = findViewById(R.id.profile_photo);
        File stored = new File(getFilesDir(), "LK/profile/pphoto.jpeg");
        // A chosen, unsaved photo wins over the stored pphoto.jpeg under the app's files
        // directory; with neither, no file is decoded.
        String path = imagePath != null && !imagePath.isEmpty() ? imagePath : stored.exists() ? stored.getPath() : null;
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // A file that cannot be decoded gives a null bitmap and the stock place icon.
        if (bitmap != null) view.setImageBitmap(bitmap);
        else view.setImageResource(android.R.drawable.ic_menu_myplaces);
        // The set-photo hint shows only in edit mode when there is no picture.
        findViewById(R.id.a_setting_profile_setphoto).setVisibility(bitmap == null && isEditMode ? View.VISIBLE : View.GONE);
    }

    /** The photo in edit mode: camera, library or cancel. */
    @Override
    public void onClick(View v) {
        CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        // The options array goes to the listener as well, so it can match the tapped index to its
        // label.
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("Add Photo!")
                .setItems(options, new ProfilePhotoDialogListener(this, options)).show();
    }

    /** 103 storage, 104 location, 105 camera: true when granted, else asked for. */
    boolean checkPermission(int requestCode) {
        // Any code other than 104 or 105 asks for storage, as 103 does.
        String permission = requestCode == 105 ? Manifest.permission.CAMERA
                : requestCode == 104 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return true;
        // Only a camera request records that the camera permission was asked.
        if (requestCode == 105) cameraPermissionAsked = true;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // A denied or empty result does nothing; the user has to tap again.
        if (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED) return;
        // A storage grant continues the media pick it was asked for, unless that pick already
        // started.
        if (requestCode == 103 && !alertShown) showAlert(alertId, alertChannelId);
        else if (requestCode == 105 && hasPendingRequest) runPendingRequest();
        else if (requestCode == 105) capturePhoto();
    }

    void capturePhoto() {
        // Camera result comes back as 1017 with a thumbnail bitmap in the "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1017);
    }

    void pickFromLibrary() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1018);
    }

    /** A barcode the form asked for (field pendingSource, pendingName). */
    void runPendingRequest() {
        hasPendingRequest = false;
        // The scanner's result returns as 401 and goes to the form field named by pendingSource
        // and pendingName.
        startActivityForResult(new Intent(this, ScannerActivity.class), 401);
    }

    /** Media for the form field alertText: kind 1 image, 2 video, 3 audio. */
    void showAlert(int kind, int limit) {
        // Set before the kind check, so a kind other than 1, 2 or 3 starts nothing and still
        // counts as shown.
        alertShown = true;
        if (kind == 1) startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1034);
        else if (kind == 2) startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1021);
        else if (kind == 3) startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1020);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored for every request code.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 1017 || requestCode == 1018) {
            // A camera thumbnail is saved to a file through ImageEncoder, while a library pick is
            // resolved to its path. Either way, the photo is only shown until a save uploads it.
            imagePath = requestCode == 1017 ? new ImageEncoder(this).saveBitmap((Bitmap) data.getExtras().get("data")) : filePath(data.getData());
            loadProfileImage();
        } else if (requestCode == 401) {
            // The scan format is an int extra passed on as text; 0 when absent.
            formView.setScanResult(pendingSource, pendingName, String.valueOf(data.getIntExtra("valueformat", 0)), data.getStringExtra("rawvalue"));
        } else if (requestCode == 1022) {
            // 1022 is the editors' result: the uploaded media's url goes to the form field.
            formView.setMediaValue(data.getStringExtra("url"), alertId, alertText);
        } else if (requestCode == 1034 || requestCode == 1020 || requestCode == 1021) {
            // Picked media goes through an editor first: 1020 audio, 1021 video, 1034 image. The
            // editor's answer comes back as 1022.
            Class<?> editor = requestCode == 1020 ? AudioEditorActivity.class : requestCode == 1021 ? VideoEditorActivity.class : ImageEditorActivity.class;
            String path = requestCode == 1021 ? VideoPathResolver.getPath(this, data.getData()) : filePath(data.getData());
            // Upload type 3 and channel 0 go with the profile form's id.
            startActivityForResult(new Intent(this, editor).putExtra("selectedmedia", path).putExtra("formId", profileFormId)
                    .putExtra("channelId", 0L).putExtra("uploadtype", 3).putExtra("deviceId", AppCore.AppState.session.deviceId), 1022);
        }
    }

    private String filePath(Uri uri) {
        // Asks the media store for the file path column; a URI without it, or a query that throws,
        // falls back below.
        try (Cursor c = getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (RuntimeException ignored) {
            // not a media store address
        }
        // The fallback is the path part of the URI itself.
        return uri.getPath();
    }

    /** A line the form reports (price, cart or payment summary). */
    void showSummary(String text) {
        // Every form summary line ends up as a long toast.
        AppCore.AppState.session.showToast(text, Toast.LENGTH_LONG);
    }

    void onCallReady(String price, String label) {
        showSummary(label + ": " + price);
    }

    void postEvent(String amount, String currencyCode, String originalAmount, String currencySymbol) {
        // Amount "90", code "USD", original "100" and symbol "$" give "$90 USD ($100)". When the
        // original equals the amount, this gives just "$90 USD".
        showSummary(currencySymbol + amount + " " + currencyCode
                + (originalAmount.equals(amount) ? "" : " (" + currencySymbol + originalAmount + ")"));
    }

    void openChannelView(long channelId, long serverChannelId, String name) {
        // The local id opens the view, and the server id decides the subscribed flag.
        startActivity(new Intent(this, ChannelViewActivity.class).putExtra("channelID", channelId)
                .putExtra("isSubscribed", new ChannelDatabase(this).isSubscribed(serverChannelId)));
    }

    void openKast(long kastId) {
        // Opened with channel 0 and requestFrom "Chat".
        startActivity(new Intent(this, KastActivity.class).putExtra("kastID", kastId).putExtra("channelID", 0L)
                .putExtra("requestFrom", "Chat"));
    }

    /** Composes a message with a form of a subscribed channel (given by server id). */
    static void openForm(Activity activity, ChannelItem form, long serverChannelId) {
        ChannelDatabase db = new ChannelDatabase(activity);
        // The server id is mapped to the local channel id before the channel row is read.
        long channelId = db.getLocalChannelId(serverChannelId);
        try (Cursor c = db.getChannel(channelId)) {
            // With no local row for that channel, nothing is opened.
            if (!c.moveToFirst()) return;
            Bundle b = new Bundle();
            b.putString("channelName", c.getString(c.getColumnIndexOrThrow("ChannelName")));
            b.putLong("serverChannelID", serverChannelId);
            b.putLong("channelID", channelId);
            b.putString("channelHandle", c.getString(c.getColumnIndexOrThrow("ChannelHandle")));
            b.putInt("channelType", c.getInt(c.getColumnIndexOrThrow("ChannelType")));
            b.putInt("kastType", 1);
            // The channel details travel as a Bundle under "intentparam", with the form tab
            // selected and the form item id.
            activity.startActivity(new Intent(activity, ComposeMessageActivity.class).putExtra("intentparam", b)
                    .putExtra("isFormTab", true).putExtra("formItemId", form.formItemId));
        }
    }
}
