/*
 * Lets the user preview a chosen media file, crop it first when it is an image, and upload it with
 * form and channel details read from the launching intent. onCreate reads the path and wires the
 * cancel, send and crop buttons. A finished crop replaces mediaPath, so a later send uploads the
 * cropped copy. upload builds a ContentUploadMedia request and starts a MediaUploadTask with the
 * ApiCallback from callback(). handleResponse turns a reply into the result, and cancel stops the
 * task and returns RESULT_CANCELED.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

/**
 * Media editor of a form field (image; the video and audio editors extend it). Extras:
 * "selectedmedia" the file, "formId", "channelId", "uploadtype", "deviceId". The file is uploaded
 * to the API ("ContentUploadMedia") and its address goes back as the "url" extra with RESULT_OK.
 * An image can first be cropped (SoundCloud crop).
 */
public class ImageEditorActivity extends BaseActivity {
    /**
     * Path of the file shown and uploaded; a successful crop replaces it with the crop output.
     */
    String mediaPath;
    /**
     * The running upload, kept so cancel can stop it; it is null until the first upload starts.
     */
    MediaUploadTask uploader;

    /** 1 image, 2 video, 3 audio: the "mediatype" sent with the file. */
    int mediaType() {
        // Subclasses override this; the value goes out as mediatype and also decides in onCreate
        // whether the crop button and image preview appear.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_editor);
        mediaPath = getIntent().getStringExtra("selectedmedia");
        // A missing extra becomes an empty path, so later File and decode calls never receive
        // null.
        if (mediaPath == null) mediaPath = "";
        findViewById(R.id.media_editor_cancel).setOnClickListener(new ImageEditorCancelListener(this));
        findViewById(R.id.video_editor_send).setOnClickListener(new ImageEditorSendListener(this));
        if (mediaType() == 1) {
            findViewById(R.id.media_editor_crop).setVisibility(View.VISIBLE);
            findViewById(R.id.media_editor_crop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each crop writes to a new timestamped file in the cache directory, so
                    // repeated crops never overwrite the source file.
                    File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                    Crop.of(Uri.fromFile(new File(mediaPath)), Uri.fromFile(out)).start(ImageEditorActivity.this);
                }
            });
            showImage();
        }
    }

    void showImage() {
        ImageView image = findViewById(R.id.media_editor_image);
        image.setVisibility(View.VISIBLE);
        image.setImageBitmap(BitmapFactory.decodeFile(mediaPath));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed crop counts; a cancelled crop leaves mediaPath and the preview
        // unchanged.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            mediaPath = Crop.getOutput(data).getPath();
            showImage();
        }
    }

    /** Uploads the file; params: more MobParam fields, or null. */
    void send(JSONObject params) {
        upload(mediaPath, params);
    }

    void upload(String path, JSONObject params) {
        File file = new File(path);
        // This check runs before any request is built, so a missing file starts no task and only
        // shows the error toast.
        if (!file.isFile()) {
            AppCore.AppState.core.showToast(getString(R.string.error_media_sending), 1);
            return;
        }
        try {
            // Defaults: the intent's deviceId, or the core's deviceId when that extra is null or
            // empty; formId and channelId 0; uploadtype 3.
            JSONObject p = new JSONObject()
                    .put("deviceid", text(getIntent().getStringExtra("deviceId"), AppCore.AppState.core.deviceId))
                    .put("formid", getIntent().getLongExtra("formId", 0))
                    .put("channelid", getIntent().getLongExtra("channelId", 0))
                    .put("uploadtype", getIntent().getIntExtra("uploadtype", 3))
                    .put("mediatype", mediaType());
            // Caller fields are copied after the defaults, so a key in params replaces the default
            // of the same name; for example, params {"uploadtype":5} sends 5.
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, params.get(key));
                }
            }
            JSONObject request = new JSONObject().put("_mob_command", "ContentUploadMedia").put("MobParam", p);
            findViewById(R.id.bg_progress).setVisibility(View.VISIBLE);
            uploader = new MediaUploadTask(this, false, request.toString(), file, callback());
            uploader.start();
        } catch (JSONException e) {
            AppCore.AppState.core.showToast(getString(R.string.error_media_sending), 1);
        }
    }

    ApiCallback callback() {
        return new ImageEditorCallback(this);
    }

    static String text(String s, String fallback) {
        return s == null || s.isEmpty() ? fallback : s;
    }

    /** The upload's reply: its "url" (or data.url) goes back to the form. */
    void handleResponse(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        // A top-level url wins, then data.url, then an empty string; for example,
        // {"data":{"url":"u"}} gives "u".
        String url = reply.optString("url", data != null ? data.optString("url") : "");
        setResult(RESULT_OK, new Intent().putExtra("url", url));
        finish();
    }

    void cancel() {
        // Stops an upload in flight before returning RESULT_CANCELED; when no upload was started,
        // only the result is set.
        if (uploader != null) uploader.cancel(true);
        setResult(RESULT_CANCELED);
        finish();
    }
}
