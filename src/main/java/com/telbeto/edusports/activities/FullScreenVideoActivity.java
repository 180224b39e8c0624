/*
 * Plays one video full screen with standard media controls and closes when playback completes. The
 * source depends on the intent. In edit mode it is the local mediapath file. Otherwise it is the
 * record's filePath parsed as a URI when the video comes from the web store, the mediapath string
 * as a URI when it comes from a comment, or else the record's filePath as a local file. Playback
 * position and pause state survive recreation: they are saved in onSaveInstanceState and applied
 * in onPrepared.
 */
package com.telbeto.edusports.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.basecore.AppSettings;

import app.channel.model.MediaData;

import java.io.File;

public class FullScreenVideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    VideoView videoView;
    MediaData mediaItem;
    String mediaPath;
    boolean isEdit;

    /**
     * Restored from the saved state in onCreate and applied in onPrepared; on a fresh start it is
     * 0, so playback begins at the start.
     */
    int savedPosition = 0;
    boolean isPaused = false;
    boolean fromWebStore = false;
    boolean fromComment = false;

    @Override
    public void onBackPressed() {
        if (videoView.isPlaying() || videoView.isPlaying())
            videoView.stopPlayback();
        // In edit mode the editor that started this screen is told to close as well.
        if (isEdit) {
            setResult(RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        videoView.stopPlayback();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaItem = (MediaData) getIntent().getSerializableExtra("mediaData");
        mediaPath = getIntent().getStringExtra("mediapath");
        isEdit = getIntent().getBooleanExtra("editkast", false);
        fromWebStore = getIntent().getBooleanExtra("iswebstore", false);
        fromComment = getIntent().getBooleanExtra("kastcomment", false);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);


        if (!isEdit) {
            if (fromWebStore)
                videoView.setVideoURI(Uri.parse(mediaItem.filePath));
            else if (fromComment) {
                videoView.setVideoURI(Uri.parse(mediaPath));
            } else
                videoView.setVideoURI(Uri.fromFile(new File(mediaItem.filePath)));
        } else
            videoView.setVideoURI(Uri.fromFile(new File(mediaPath)));
        videoView.requestFocus();
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("position");
            isPaused = savedInstanceState.getBoolean("isPaused");
        }
        if (AppSettings.windowFlagMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isPaused is saved as "not playing", so a video that had not started yet also comes back
        // paused.
        outState.putInt("position", videoView.getCurrentPosition());
        outState.putBoolean("isPaused", !videoView.isPlaying());
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {

        // Example: rotating at 42 s saves 42000 ms; the new instance seeks there and starts
        // playback only if the video was playing when saved.
        videoView.seekTo(savedPosition);
        if (!isPaused) {

            videoView.start();
        }

    }
}
