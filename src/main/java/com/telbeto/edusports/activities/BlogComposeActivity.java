/*
 * Collects a title, a body and at most one attachment, checks them, then sends a JSON request
 * through MediaUploadTask together with the attachment file. mediaType carries the kind chosen (1
 * image, 2 video, 3 audio, 0 none) from onActivityResult through showMedia to the request's
 * urlcontent. Whether an attachment counts depends on the remove button's visibility, which links
 * the remove listeners to hasMedia. The draft lives in a preferences file named after the channel
 * and is cleared once an upload starts. isCompressing, uploadProgress and uploader hold the state
 * of a send in progress.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoCompressor;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.LKDonutProgress;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.channel.network.upload.MediaUploadTask;

/**
 * Writes a blog post (title, body, one image, video or audio) into a web-store channel (extras
 * "channelid", "channelname") and posts it with "WebstoreInsertWebstoreBlog". A video is
 * compressed first. The text can be kept as a draft of the channel until it is posted.
 */
public class BlogComposeActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to tell this pick apart from other results.
     */
    static final int PICK_MEDIA = 1201;
    String mediaPath = "", compressedPath = "", largeFilePath = "";
    int mediaType, uploadProgress;
    boolean isCompressing;
    /**
     * Both fields point at the app core; user messages go through uiHelper.
     */
    NetworkChecker appHelper, uiHelper;
    long channelId;
    MediaUploadTask uploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_compose);
        appHelper = uiHelper = AppCore.AppState.core;
        // Read before draft() is used below, since the name of the draft file includes the channel
        // id.
        channelId = getIntent().getLongExtra("channelid", 0);
        ((TextView) findViewById(R.id.blog_channel)).setText(getIntent().getStringExtra("channelname"));
        findViewById(R.id.b_send).setOnClickListener(new BlogComposeSendListener(this));
        findViewById(R.id.blog_post).setOnClickListener(new BlogComposePostClickListener(this));
        findViewById(R.id.blog_draft).setOnClickListener(new BlogComposeDraftClickListener(this));
        findViewById(R.id.newb_attachmedia).setOnClickListener(new BlogMediaClickListener(this));
        findViewById(R.id.blog_pick).setOnClickListener(new BlogComposeLoadListener(this));
        findViewById(R.id.newb_cancelupload).setOnClickListener(new BlogComposeCancelClickListener(this));
        SharedPreferences draft = draft();
        ((EditText) findViewById(R.id.blog_title)).setText(draft.getString("title", ""));
        ((EditText) findViewById(R.id.newb_bodytext)).setText(draft.getString("body", ""));
    }

    SharedPreferences draft() {
        // One preferences file per channel, for example "BlogDraft42" for channel 42, so drafts of
        // different channels do not mix.
        return getSharedPreferences("BlogDraft" + channelId, MODE_PRIVATE);
    }

    String title() {
        return ((EditText) findViewById(R.id.blog_title)).getText().toString().trim();
    }

    String body() {
        return ((EditText) findViewById(R.id.newb_bodytext)).getText().toString().trim();
    }

    void saveDraft() {
        // Stores the trimmed text, so leading and trailing spaces are not kept in the draft.
        draft().edit().putString("title", title()).putString("body", body()).apply();
        uiHelper.showToast(getString(R.string.toast_save_draft), Toast.LENGTH_SHORT);
    }

    /** Picks one image, video or audio file. */
    void loadMedia() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"});
        startActivityForResult(pick, PICK_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, cancelled picks and empty data are ignored.
        if (requestCode != PICK_MEDIA || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // String.valueOf turns an unknown type into "null", which starts with neither prefix, so
        // such a file is treated as an image (type 1).
        String type = String.valueOf(getContentResolver().getType(data.getData()));
        String path = VideoPathResolver.getPath(this, data.getData());
        // When no file path can be resolved, the URI's own path is used instead.
        if (path == null) path = data.getData().getPath();
        showMedia(path, type.startsWith("video") ? 2 : type.startsWith("audio") ? 3 : 1);
    }

    /** Shows the attached file in the player of its kind, with the button that removes it. */
    void showMedia(String path, int type) {
        mediaPath = path;
        mediaType = type;
        // A new attachment drops any compressed copy made for the previous one.
        compressedPath = "";
        findViewById(R.id.newb_mediaparent).setVisibility(View.GONE);
        findViewById(R.id.newb_attachmedia).setVisibility(View.GONE);
        // Each kind installs its own remove listener on this button, to match the player it shows.
        View remove = findViewById(R.id.newb_removebtn);
        remove.setVisibility(View.VISIBLE);
        if (type == 1) {
            ImageView image = findViewById(R.id.image_player);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            image.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new BlogComposeHideImageListener(this));
        } else if (type == 2) {
            VideoView video = findViewById(R.id.video_player);
            video.setVideoURI(Uri.fromFile(new File(path)));
            video.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new BlogComposeVideoClickListener(this));
        } else {
            TextView audio = findViewById(R.id.audio_player);
            audio.setText(new File(path).getName());
            audio.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new BlogComposeAudioClickListener(this));
        }
    }

    /** The attached file, unless its remove button has taken it away. */
    boolean hasMedia() {
        return !mediaPath.isEmpty() && findViewById(R.id.newb_removebtn).getVisibility() == View.VISIBLE;
    }

    boolean validateInput() {
        if (title().isEmpty()) {
            uiHelper.showToast(getString(R.string.toast_blnkmsgtitle), Toast.LENGTH_LONG);
            return false;
        }
        // For example, title "Trip" with an empty body and no attachment fails here; the same
        // title with an image passes.
        if (body().isEmpty() && !hasMedia()) {
            uiHelper.showToast(getString(R.string.toast_selectmedia), Toast.LENGTH_LONG);
            return false;
        }
        // A file that was picked and then removed is not sent as an attachment kind.
        if (!hasMedia()) mediaType = 0;
        return true;
    }

    void post() {
        submitBlog();
    }

    /** The same checks and steps as the send button. */
    void submitBlog() {
        // Passing null as the clicked view runs the send listener without a view.
        new BlogComposeSendListener(this).onClick(null);
    }

    void compressVideo() {
        File dir = new File(getFilesDir(), "LK");
        dir.mkdirs();
        // Output goes to files/LK/<millis>.mp4; compressedPath holds it until showMedia clears it
        // on the next pick.
        compressedPath = new File(dir, System.currentTimeMillis() + ".mp4").getPath();
        VideoCompressor.compress(mediaPath, compressedPath, true, new BlogComposeCompressionListener(this));
    }

    void handleLargeFile(String path) {
        isCompressing = false;
        // The message names a 16 MB limit; isCompressing is cleared so the screen can be used
        // again.
        uiHelper.showToast(getString(R.string.toast_maxsize) + " 16 MB", Toast.LENGTH_LONG);
        new File(path).delete();
    }

    void sendBlog() {
        isCompressing = false;
        try {
            // The body goes through encodeMessage before it is sent; urlcontent is 0 when no
            // attachment remains.
            JSONObject p = new JSONObject()
                    .put("deviceid", AppCore.AppState.core.deviceId)
                    .put("channelid", channelId)
                    .put("title", title())
                    .put("description", AppCore.AppState.encodeMessage(body()))
                    .put("urlcontent", hasMedia() ? mediaType : 0)
                    .put("isshareable", 1);
            JSONObject request = new JSONObject().put("_mob_command", "WebstoreInsertWebstoreBlog").put("MobParam", p);
            findViewById(R.id.newb_upload).setVisibility(View.VISIBLE);
            findViewById(R.id.newb_initialpbar).setVisibility(View.VISIBLE);
            findViewById(R.id.newb_cancelupload).setVisibility(View.VISIBLE);
            LKDonutProgress donut = findViewById(R.id.newb_donut);
            uploadProgress = 0;
            // The file sent is the one at mediaPath, or none when hasMedia is false;
            // BlogUploadListener gets the donut view for progress.
            uploader = new MediaUploadTask(this, false, request.toString(), hasMedia() ? new File(mediaPath) : null,
                    new BlogUploadListener(this, donut));
            uploader.start();
            // The draft is cleared as soon as the upload starts, not when the server answers.
            draft().edit().clear().apply();
        } catch (JSONException e) {
            // Reached only if building the JSON fails; no upload is started then.
            uiHelper.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
        }
    }

    /** Cancels the running upload. */
    void cancel() {
        // Does nothing before the first send or after resetState.
        if (uploader != null) uploader.cancel(true);
    }

    /** After a refused post: the screen can be used again. */
    void resetState() {
        isCompressing = false;
        uploadProgress = 0;
        // Clearing the handle makes cancel do nothing until the next send.
        uploader = null;
    }
}
