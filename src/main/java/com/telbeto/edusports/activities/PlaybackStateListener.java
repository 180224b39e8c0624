/*
 * Playback listener that writes a state code into YoutubeActivity.playerState: 1 playing, 2
 * paused, 3 stopped, 4 buffering, 5 seeking. On pause and buffering it also records the current
 * position. The activity saves that position and seeks back to it after recreation when the saved
 * code is 2 or 4.
 */
package com.telbeto.edusports.activities;

import com.google.android.youtube.player.YouTubePlayer;

class PlaybackStateListener implements YouTubePlayer.PlaybackEventListener {
    final YouTubePlayer player;
    final YoutubeActivity youtubeActivity;

    PlaybackStateListener(YoutubeActivity youtubeactivity, YouTubePlayer player) {
        youtubeActivity = youtubeactivity;
        this.player = player;
    }

    public void onBuffering(boolean flag) {
        youtubeActivity.playerState = 4;
        youtubeActivity.lastPosition = player.getCurrentTimeMillis();
    }

    public void onPaused() {
        youtubeActivity.playerState = 2;
        youtubeActivity.lastPosition = player.getCurrentTimeMillis();
    }

    public void onPlaying() {
        youtubeActivity.playerState = 1;
    }

    public void onSeekTo(int i) {
        youtubeActivity.playerState = 5;
    }

    public void onStopped() {
        youtubeActivity.playerState = 3;
    }
}
