package com.telbeto.edusports.views;

import android.media.MediaPlayer;
import android.widget.SeekBar;

/**
 * The playing kast audio of the kast list, as the screens read it: which kast and file it is, its
 * seek bar and MediaPlayer. Nothing in the app starts one, so these stay empty.
 */
public class AudioPlayer {
    /** The kast and file a player plays. */
    public static class Track {
        public long kastId;
        public String filePath;
    }

    public static AudioPlayer instance, current;
    public static MediaPlayer player, mediaPlayer, controller;

    public Track track = new Track();
    public SeekBar seekBar;

    public static void release() {
        if (player != null) player.release();
        player = mediaPlayer = controller = null;
        instance = current = null;
    }
}
