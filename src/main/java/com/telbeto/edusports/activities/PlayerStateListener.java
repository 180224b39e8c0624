/*
 * Player-state listener that writes codes 6 to 11 into YoutubeActivity.playerState: loading,
 * loaded, ad started, video started, video ended and error. On restore, onInitializationSuccess
 * acts only on codes 1, 2 and 4, so a saved code from this listener leaves the player as it is.
 */
package com.telbeto.edusports.activities;

import com.google.android.youtube.player.YouTubePlayer;

class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {
    final YoutubeActivity youtubeActivity;

    PlayerStateListener(YoutubeActivity youtubeactivity) {
        youtubeActivity = youtubeactivity;
    }

    public void onAdStarted() {
        youtubeActivity.playerState = 8;
    }

    public void onError(com.google.android.youtube.player.YouTubePlayer.ErrorReason reason) {
        youtubeActivity.playerState = 11;
    }

    public void onLoaded(String s) {
        youtubeActivity.playerState = 7;
    }

    public void onLoading() {
        youtubeActivity.playerState = 6;
    }

    public void onVideoEnded() {
        youtubeActivity.playerState = 10;
    }

    public void onVideoStarted() {
        youtubeActivity.playerState = 9;
    }
}
