package com.telbeto.edusports.activities;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.videocompression.VideoCompressor;

import org.json.JSONObject;

import java.io.File;

/**
 * Video editor of a form field: plays the video; send compresses it first (files/LK/<millis>.mp4),
 * then uploads it as the image editor does. sourcePath is the file being prepared (the output of
 * a running compression), outputPath the one ready to send, compressedPath a result found too
 * large, which is not compressed again. The second button sends the picked video as it is.
 */
public class VideoEditorActivity extends ImageEditorActivity {
    boolean sendPending;
    String sourcePath, outputPath = "", compressedPath = "";

    @Override
    int mediaType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourcePath = mediaPath;
        findViewById(R.id.video_editor_send).setOnClickListener(new VideoEditorSendListener(this));
        View asIs = findViewById(R.id.media_editor_plain);
        asIs.setVisibility(View.VISIBLE);
        asIs.setOnClickListener(new VideoEditorClearListener(this));
        VideoView video = findViewById(R.id.media_editor_video);
        video.setVisibility(View.VISIBLE);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.fromFile(new File(mediaPath)));
    }

    void compressVideo() {
        if (!new File(sourcePath).isFile()) sourcePath = mediaPath;
        startCompression(sourcePath);
    }

    /** Compresses path into a new file, which becomes sourcePath; a result already found too large is refused. */
    void startCompression(String path) {
        if (path.equals(compressedPath)) {
            AppCore.AppState.core.showToast(getString(R.string.toast_maxsize) + " 16 MB", 1);
            findViewById(R.id.video_editor_send).setEnabled(true);
            return;
        }
        File dir = new File(getFilesDir(), "LK");
        dir.mkdirs();
        sourcePath = new File(dir, System.currentTimeMillis() + ".mp4").getPath();
        VideoCompressor.compress(path, sourcePath, true, new VideoCompressionCallback(this));
    }

    /** Uploads the prepared file, once, while a send is asked for. */
    void sendVideo() {
        if (!sendPending || uploader != null) return;
        upload(outputPath, null);
    }

    /** The picked video as it is (the compression still running is left to end). */
    @Override
    void send(JSONObject params) {
        if (uploader == null) upload(mediaPath, params);
    }

    boolean hasStoragePermission() {
        return new PermissionChecker(this, Manifest.permission.READ_EXTERNAL_STORAGE, 103).check();
    }
}
