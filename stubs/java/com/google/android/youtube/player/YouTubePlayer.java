// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API,
// which no package registry serves. Only the members YoutubeActivity and its listeners call.
package com.google.android.youtube.player;

/** A player handed out by YouTubePlayerView.initialize on success. */
public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum ErrorReason { UNKNOWN }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void setFullscreenControlFlags(int flags);

    void setShowFullscreenButton(boolean show);

    void setFullscreen(boolean fullscreen);

    void cuePlaylist(String playlistId);

    void loadVideo(String videoId);

    void play();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void release();
}
