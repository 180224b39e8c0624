/*
 * Full-screen YouTube player for a video id or playlist id taken from the launching intent.
 * Initializing the player view leads to onInitializationSuccess or onInitializationFailure. On
 * success the player starts the video or cues the playlist, and two listeners keep playerState and
 * lastPosition current. Both values are saved with the instance state; after recreation they
 * decide whether to resume playback or seek back.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView youtubeView;
    private YouTubePlayer youTubePlayer;
    private String videoId = "";
    private String playlistId = "";
    /**
     * Holds the code last written by PlaybackStateListener or PlayerStateListener; it stays 0
     * until the first event.
     */
    int playerState = 0;
    private int savedPlayerState = 0;
    int lastPosition = 0;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        videoId = getIntent().getStringExtra("videoid");
        playlistId = getIntent().getStringExtra("playlistid");
        // Missing extras become empty strings, so the isEmpty check in onInitializationSuccess
        // never sees null.
        if(videoId == null) videoId = "";
        if(playlistId == null) playlistId = "";
        youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youtubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
        if(savedInstanceState != null)
        {
            savedPlayerState = savedInstanceState.getInt("playerstate", 0);
            lastPosition = savedInstanceState.getInt("lastposition", 0);
        }
        // The window flag is applied only when AppSettings.secureWindow is 1 and the API level is
        // at least 11.
        if(AppSettings.secureWindow == 1 && android.os.Build.VERSION.SDK_INT >= 11)
            getWindow().setFlags(0x2000, 0x2000);
    }

    protected void onDestroy() {
        super.onDestroy();
        // youTubePlayer is set only on a fresh, non-restored initialization, so release runs only
        // in that case.
        if(youTubePlayer != null)
            youTubePlayer.release();
    }

    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult result) {
        // Recoverable errors show the library's error dialog with request code 1. All other errors
        // toast the formatted result text.
        if(result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            Toast.makeText(this, String.format(getString(R.string.player_error), new Object[] {
                result.toString()
            }), 1).show();
        }
    }

    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, YouTubePlayer player, boolean restored) {
        player.setFullscreenControlFlags(8);
        player.setShowFullscreenButton(false);
        // restored means the library kept the player's own state. In that case only the saved code
        // matters: 1 resumes playback, 2 or 4 seek to lastPosition, and any other code does
        // nothing.
        if(!restored) {
            youTubePlayer = player;
            player.setFullscreen(true);
            // A playlist id takes priority over a video id and is only cued, not played. A lone
            // video id is loaded and played at once.
            if(!playlistId.isEmpty()) {
                player.cuePlaylist(playlistId);
            } else {
                player.loadVideo(videoId);
                player.play();
            }
        } else if(savedPlayerState == 1) {
            player.play();
        } else if(savedPlayerState == 2 || savedPlayerState == 4) {
            player.seekToMillis(lastPosition);
        }
        // Listeners are attached on every success, restored or not, so state tracking continues
        // after recreation.
        player.setPlaybackEventListener(new PlaybackStateListener(this, player));
        player.setPlayerStateChangeListener(new PlayerStateListener(this));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Saves the latest state code and position for the next onCreate to read back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("playerstate", playerState);
        outState.putInt("lastposition", lastPosition);
    }


}
