package com.telbeto.edusports.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;

import java.util.Locale;

/**
 * Inline player of one audio file (a picked attachment, a recorded clip, a chat voice message),
 * drawn into the container view it is given. One audio plays at a time in the whole app: the
 * statics hold the playing player and its MediaPlayer, under the names the screens use.
 */
public class AudioPlayer2 {
    /** The player that owns the MediaPlayer now (instance, current and activePlayer are one). */
    public static AudioPlayer2 instance, current, activePlayer;
    /** Its MediaPlayer (player, mediaPlayer, controller and playerController are one). */
    public static MediaPlayer player, mediaPlayer, controller, playerController;

    final Context context;
    final View container;
    public String filePath;
    public long kastId;
    public SeekBar seekBar;
    IconTextView playButton;
    TextView timeView;
    final Handler handler = new Handler(Looper.getMainLooper());

    public AudioPlayer2(Context context, View container, String filePath, long kastId) {
        this.context = context;
        this.container = container;
        this.filePath = filePath;
        this.kastId = kastId;
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.media_audio_player, group, true);
        playButton = (IconTextView) container.findViewById(R.id.ap_play);
        seekBar = (SeekBar) container.findViewById(R.id.ap_seek);
        timeView = (TextView) container.findViewById(R.id.ap_time);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && current == AudioPlayer2.this && player != null) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /** Starts playing at once (a recording shown for review). */
    public void play() {
        toggle();
    }

    /** Plays from the start, or pauses and resumes when this player owns the MediaPlayer. */
    void toggle() {
        if (current == this && player != null) {
            if (player.isPlaying()) player.pause();
            else {
                player.start();
                handler.removeCallbacksAndMessages(null);
                track();
            }
            showState();
            return;
        }
        if (current != null) current.stop();
        release();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    stop();
                }
            });
            instance = current = activePlayer = this;
            player = mediaPlayer = controller = playerController = mp;
            seekBar.setMax(mp.getDuration());
            mp.start();
            showState();
            track();
        } catch (Exception e) {
            if (mp != player) mp.release();
            timeView.setText(R.string.player_error);
        }
    }

    /** Stops playback and rewinds; the player stays ready to start again. */
    public void stop() {
        if (current == this && player != null) {
            if (player.isPlaying()) player.pause();
            player.seekTo(0);
        }
        seekBar.setProgress(0);
        showState();
    }

    void showState() {
        boolean playing = current == this && player != null && player.isPlaying();
        playButton.setText(playing ? "{fa-pause}" : "{fa-play}");
        int at = current == this && player != null ? player.getCurrentPosition() : 0;
        timeView.setText(String.format(Locale.US, "%d:%02d", at / 60000, at / 1000 % 60));
    }

    /** Moves the seek bar twice a second while this player plays. */
    void track() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current != AudioPlayer2.this || player == null) return;
                seekBar.setProgress(player.getCurrentPosition());
                showState();
                if (player.isPlaying()) track();
            }
        }, 500);
    }

    /** Puts every player's controls back to their stopped look. */
    public static void resetViews() {
        if (current != null) {
            current.seekBar.setProgress(0);
            current.playButton.setText("{fa-play}");
        }
    }

    /** Frees the MediaPlayer; no player owns one afterwards. */
    public static void release() {
        if (player != null) player.release();
        player = mediaPlayer = controller = playerController = null;
        instance = current = activePlayer = null;
    }

    public static void releasePlayer() {
        release();
    }
}
