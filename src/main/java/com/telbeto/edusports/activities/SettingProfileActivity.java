/*
 * Shows and edits the user's profile name and e-mail, and the profile photo. When the editor
 * closes, the fields are filled from uiHelper.profile. canSave sends the trimmed fields through
 * MediaUploadTask, using ProfileActivity's request and storage helpers. The photo takes two steps:
 * a call to saveProfile() with nothing chosen opens the image picker (request 1018), and
 * onActivityResult stores the path in imagePath and previews it. The next call to saveProfile()
 * posts the file with AsyncHttpClient and keeps the request handle so the cancel button can stop
 * it.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.views.LKDonutProgress;

import org.json.JSONObject;

import java.io.File;

/**
 * The older profile editor: name and e-mail with Edit / Save / Cancel, e-mail verification, and
 * the photo (a tap chooses one, "Upload photo" sends it with ProfilePhotoUploadHandler).
 */
public class SettingProfileActivity extends BaseActivity {
    /**
     * Kept so the anonymous callbacks below can pass the activity wherever a context is needed.
     */
    Activity activityContext;
    NetworkChecker uiHelper;
    int uploadProgress;
    /**
     * Path of the picked image waiting to be uploaded; null means the next saveProfile() opens the
     * picker instead of uploading.
     */
    private String imagePath;
    /**
     * Handle of the latest photo upload; only the cancel button reads it.
     */
    private RequestHandle uploadRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);
        activityContext = this;
        // The app-wide session object supplies the device id, location, stored profile and toasts
        // for the whole screen.
        uiHelper = AppCore.AppState.session;
        findViewById(R.id.a_setting_profile_edit).setOnClickListener(new SettingProfileSaveListener(this));
        findViewById(R.id.a_setting_profile_save).setOnClickListener(new SettingProfileClickListener(this));
        findViewById(R.id.a_setting_profile_cancel).setOnClickListener(new SettingProfileClickListener3(this));
        findViewById(R.id.a_setting_profile_verify).setOnClickListener(new SettingProfileSubscribeListener(this));
        findViewById(R.id.a_setting_profile_setphoto).setOnClickListener(new SaveClickListener(this));
        findViewById(R.id.image_player).setOnClickListener(new SettingProfileClickListener2(this));
        findViewById(R.id.a_setting_profile_photo_fa).setOnClickListener(new SettingProfileClickListener2(this));
        findViewById(R.id.profile_cancelupload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a tap before any upload has started; cancel(true) allows
                // the running request to be interrupted.
                if (uploadRequest != null) uploadRequest.cancel(true);
                uiHelper.setLoading(activityContext, false);
                findViewById(R.id.profile_upload).setVisibility(View.GONE);
            }
        });
        // The screen starts read-only with the stored values, so the saved profile is always what
        // is shown first.
        closeEditor();
        loadProfilePhoto();
    }

    private EditText field(int id) {
        return findViewById(id);
    }

    void setEditable(boolean editable) {
        field(R.id.a_setting_profile_name).setEnabled(editable);
        field(R.id.a_setting_profile_email).setEnabled(editable);
    }

    /** Edit mode on or off (the Edit button turns it on). */
    void saveProfile(boolean edit) {
        setEditable(edit);
    }

    /** The photo: a chosen one is uploaded, else one is chosen. */
    void saveProfile() {
        if (imagePath == null) {
            selectPhoto();
            return;
        }
        try {
            RequestParams params = new RequestParams();
            params.put("_mob_command", "AppUpdateProfilePhoto");
            // MobParam is a JSON object holding only the device id, sent as a string.
            params.put("MobParam", new JSONObject().put("deviceid", uiHelper.deviceId).toString());
            // RequestParams.put with a File throws FileNotFoundException when the file is gone,
            // which lands in the catch before the upload panel becomes visible.
            params.put("file", new File(imagePath));
            findViewById(R.id.profile_upload).setVisibility(View.VISIBLE);
            uploadRequest = new AsyncHttpClient().post(this, AppSettings.apiUrl, params,
                    new ProfilePhotoUploadHandler(this, (LKDonutProgress) findViewById(R.id.profile_donut)));
            // Cleared right after posting, so the next call starts a fresh pick rather than
            // sending the same file again.
            imagePath = null;
        } catch (Exception e) {
            uiHelper.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
        }
    }

    /** Checks the fields and sends them (the answer is kept by the profile screen's rules); false leaves the editor open. */
    boolean canSave() {
        final String name = field(R.id.a_setting_profile_name).getText().toString().trim();
        final String email = field(R.id.a_setting_profile_email).getText().toString().trim();
        // Only the name is required; an empty e-mail is sent as it is.
        if (name.isEmpty()) {
            field(R.id.a_setting_profile_name).setError(getString(R.string.profile_name_required));
            return false;
        }
        // The request runs in the background and the method returns true at once, before any reply
        // arrives.
        new MediaUploadTask(this, true, ProfileActivity.profileRequest(name, email, uiHelper.latitude, uiHelper.longitude, 0, ""),
                null, new ApiCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onProgress(String tag, long done, long total) { }

            @Override
            public void onSuccess(String tag, JSONObject reply, String body) {
                // A status_value of 1 means success; any other value, including a missing one
                // (read as 0), is passed to onFailure with the server's status_text.
                if (reply.optInt("status_value") == 1) {
                    ProfileActivity.keepProfile(activityContext, reply, name, email, uiHelper.profile.formData, uiHelper.profile.formDataId);
                    uiHelper.showToast(getString(R.string.profile_saved), Toast.LENGTH_SHORT);
                } else {
                    onFailure(tag, 0, reply.optString("status_text"), body);
                }
            }

            @Override
            public void onFailure(String tag, int status, String error, String body) {
                // Falls back to the generic error text when the server gave none, e.g. an empty
                // status_text.
                uiHelper.showToast(error == null || error.isEmpty() ? getString(R.string.toast_errorsubmit) : error, Toast.LENGTH_LONG);
                // A failure closes the editor and puts the stored profile back into the fields,
                // dropping what was typed.
                closeEditor();
            }

            @Override
            public void onCancelled() {
                closeEditor();
            }
        }).start();
        return true;
    }

    /** Leaves edit mode with the stored values. */
    void closeEditor() {
        field(R.id.a_setting_profile_name).setText(uiHelper.profile.name);
        field(R.id.a_setting_profile_email).setText(uiHelper.profile.email);
        setEditable(false);
        findViewById(R.id.a_setting_profile_extra_save).setVisibility(View.GONE);
        findViewById(R.id.a_setting_profile_extra).setVisibility(View.VISIBLE);
    }

    void selectPhoto() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1018);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without a URI are ignored.
        if (requestCode != 1018 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // The URI's own path is the fallback; when the query finds a row, the media store's _data
        // column replaces it.
        imagePath = data.getData().getPath();
        try (Cursor c = getContentResolver().query(data.getData(), new String[]{"_data"}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) imagePath = c.getString(0);
        } catch (RuntimeException ignored) {
            // not a media store address
        }
        // If the file cannot be decoded, the old picture stays, but the upload button is still
        // shown and imagePath stays set.
        Bitmap chosen = BitmapFactory.decodeFile(imagePath);
        if (chosen != null) ((ImageView) findViewById(R.id.image_player)).setImageBitmap(chosen);
        findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.VISIBLE);
        findViewById(R.id.a_setting_profile_extra).setVisibility(View.GONE);
    }

    void loadProfilePhoto() {
        // Looks for the stored photo under the app's private files directory; a missing or
        // undecodable file falls back to a system icon.
        File photo = new File(getFilesDir(), "LK/profile/pphoto.jpeg");
        Bitmap bitmap = photo.exists() ? BitmapFactory.decodeFile(photo.getPath()) : null;
        ImageView view = findViewById(R.id.image_player);
        if (bitmap != null) view.setImageBitmap(bitmap);
        else view.setImageResource(android.R.drawable.ic_menu_myplaces);
    }
}
