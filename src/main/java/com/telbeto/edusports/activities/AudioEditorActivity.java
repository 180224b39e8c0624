/*
 * Reuses the image editor's screen and sending with media type 3, and adds a play button and a
 * MediaPlayer loaded from the inherited mediaPath. The player is prepared asynchronously, and
 * prepared turns true only from its callback. isReady therefore stays false until that callback
 * runs, and it stays false for good if setting the source fails. submitAudio pauses playback
 * before it hands the parameters to send.
 */
package com.telbeto.edusports.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;

import org.json.JSONObject;

/** Audio editor of a form field: plays the file, then uploads it as the image editor does. */
public class AudioEditorActivity extends ImageEditorActivity {
    MediaPlayer player;
    boolean prepared;

    @Override
    int mediaType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.video_editor_send).setOnClickListener(new AudioEditorSubmitListener(this));
        TextView play = findViewById(R.id.media_editor_play);
        play.setVisibility(View.VISIBLE);
        play.setOnClickListener(new AudioEditorPlayClickListener(this));
        player = new MediaPlayer();
        try {
            player.setDataSource(mediaPath);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A missing or unreadable file leaves the player unprepared.
            prepared = false;
        }
    }

    boolean isReady() {
        return prepared;
    }

    void togglePlayback() {
        if (player.isPlaying()) player.pause();
        else player.start();
        ((TextView) findViewById(R.id.media_editor_play)).setText(player.isPlaying() ? R.string.compose_pause : R.string.compose_play);
    }

    void submitAudio(JSONObject params) {
        if (player.isPlaying()) togglePlayback();
        send(params);
    }

    @Override
    protected void onDestroy() {
        // Frees the native player; it is created in onCreate even when the source fails, so it is
        // not null here.
        player.release();
        super.onDestroy();
    }
}
