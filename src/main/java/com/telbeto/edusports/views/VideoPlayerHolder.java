package com.telbeto.edusports.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbeto.edusports.R;

import java.util.Locale;

/**
 * Inline player of one video file, drawn into the container view it is given: a surface with
 * play / pause, a seek bar and the time, controls that slide away three seconds after the last
 * touch. One video plays at a time: the statics hold the playing holder and its MediaPlayer.
 */
public class VideoPlayerHolder {
    /** The holder that owns the MediaPlayer now (instance and current are one). */
    public static VideoPlayerHolder instance, current;
    /** Its MediaPlayer (player, mediaPlayer and controller are one) and the file it holds. */
    public static MediaPlayer player, mediaPlayer, controller;
    public static String loadedPath;

    final Context context;
    final View container;
    String videoPath;
    SurfaceView target;
    View playButton, pauseButton, controlsLayout;
    SeekBar seekBar;
    TextView currentTimeView;
    long lastTouchTime;
    boolean controlsVisible = true;
    final Handler handler = new Handler(Looper.getMainLooper());

    public VideoPlayerHolder(Context context, View container, String videoPath, int position) {
        this.context = context;
        this.container = container;
        this.videoPath = videoPath;
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.media_video_player, group, true);
        target = (SurfaceView) container.findViewById(R.id.vp_surface);
        playButton = container.findViewById(R.id.vp_play);
        pauseButton = container.findViewById(R.id.vp_pause);
        controlsLayout = container.findViewById(R.id.vp_controls);
        seekBar = (SeekBar) container.findViewById(R.id.vp_seek);
        currentTimeView = (TextView) container.findViewById(R.id.vp_time);
        seekBar.setEnabled(false);
        seekBar.setProgress(position);
        playButton.setOnClickListener(new PlayToggleListener(this));
        pauseButton.setOnClickListener(new PauseClickListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        target.setOnClickListener(new SlideClickListener(this));
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /** Loads path onto the surface and plays it; any other video stops first. */
    void prepare(String path, SurfaceView surface) {
        if (current != null && current != this) current.stop();
        release();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setDisplay(surface.getHolder());
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    stop();
                }
            });
            instance = current = this;
            player = mediaPlayer = controller = mp;
            loadedPath = path;
            seekBar.setMax(mp.getDuration());
            mp.start();
            startTracking();
        } catch (Exception e) {
            if (mp != player) mp.release();
            currentTimeView.setText(R.string.player_error);
        }
    }

    /** Pauses and rewinds this holder's video and shows its play button. */
    public void stop() {
        if (current == this && player != null) {
            if (player.isPlaying()) player.pause();
            player.seekTo(0);
        }
        seekBar.setProgress(0);
        currentTimeView.setText(formatTime(0));
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
    }

    /** Moves the seek bar and time twice a second while playing. */
    void startTracking() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current != VideoPlayerHolder.this || player == null) return;
                seekBar.setProgress(player.getCurrentPosition());
                currentTimeView.setText(formatTime(player.getCurrentPosition()));
                if (player.isPlaying()) startTracking();
            }
        }, 500);
    }

    String formatTime(int ms) {
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** Hides the controls once three seconds pass with no touch on them. */
    void scheduleHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controlsVisible && lastTouchTime != 0 && System.currentTimeMillis() - lastTouchTime >= 3000) {
                    controlsLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                    lastTouchTime = 0L;
                } else if (controlsVisible && lastTouchTime != 0) {
                    scheduleHide();
                }
            }
        }, 3000);
    }

    /** Frees the MediaPlayer; no holder owns one afterwards. */
    public static void release() {
        if (player != null) player.release();
        player = mediaPlayer = controller = null;
        instance = current = null;
        loadedPath = null;
    }
}
