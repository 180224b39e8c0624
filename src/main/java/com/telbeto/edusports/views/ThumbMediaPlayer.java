/*
 * Shows the first of a kast's media records as a tappable thumbnail and decides what a tap does
 * from its download status and file kind. setMediaItems binds the records and listener,
 * setMediaStatus and setProgressBar switch between the download, progress and play icons, and play
 * routes downloaded files to the full-screen image or video screens, to in-place audio or to the
 * system opener, handing anything else to the listener. Static fields shared by every thumbnail
 * keep one audio clip playing at a time and remember which thumbnail owns it.
 */
package com.telbeto.edusports.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.FullScreenImageAMainActivity;
import com.telbeto.edusports.activities.FullScreenVideoActivity;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;
import java.util.ArrayList;

import app.channel.model.ChannelRecord;
import app.channel.model.MediaData;
import app.channel.ui.MediaGalleryFragment;

/**
 * A kast's media as a thumbnail: its preview, title and state (to download, downloading with
 * progress, ready). A tap plays the downloaded media (images and videos full screen, audio
 * here), and otherwise asks the listener for it: to download it, or to open a link outside.
 */
public class ThumbMediaPlayer extends FrameLayout {
    /** Who fetches the media the player does not have. */
    public interface Listener {
        void onMediaRequested(MediaData media);
    }

    /** True while a thumbnail plays audio in place (one name per screen that reads it). */
    public static boolean active, isPlaying;
    /**
     * One MediaPlayer and its owning thumbnail for the whole app, so starting audio on one
     * thumbnail stops another's.
     */
    static MediaPlayer audio;
    static ThumbMediaPlayer owner;

    ArrayList<ChannelRecord> items = new ArrayList<>();
    Listener listener;
    boolean fromGallery;
    int status;
    ImageView preview;
    IconTextView action;
    ProgressBar progress;
    TextView title;

    public ThumbMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_thumb_player, this, true);
        preview = (ImageView) findViewById(R.id.tp_preview);
        action = (IconTextView) findViewById(R.id.tp_action);
        progress = (ProgressBar) findViewById(R.id.tp_progress);
        title = (TextView) findViewById(R.id.tp_title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    public void setMediaItems(ArrayList<ChannelRecord> records, Listener listener, boolean fromGallery) {
        this.items = records;
        this.listener = listener;
        this.fromGallery = fromGallery;
        // An empty list leaves the previous title and preview on screen.
        if (records.isEmpty()) return;
        ChannelRecord record = records.get(0);
        title.setText(record.title);
        // The preview is decoded only when its file exists on disk.
        if (record.previewPath != null && new File(record.previewPath).exists())
            preview.setImageBitmap(BitmapFactory.decodeFile(record.previewPath));
        setMediaStatus(record.downloadStatus);
    }

    /** 1 downloading, 2 downloaded, anything else not (yet) here. */
    public void setMediaStatus(int status) {
        this.status = status;
        progress.setVisibility(status == 1 ? VISIBLE : GONE);
        action.setVisibility(status == 1 ? GONE : VISIBLE);
        // The icon comes from the file on disk, not the status number: play when the file is
        // there, download otherwise.
        action.setText(downloaded() ? "{fa-play-circle}" : "{fa-download}");
    }

    /** Download progress in percent. */
    public void setProgressBar(int percent) {
        // A progress update implies downloading, so the view switches to the bar first.
        if (status != 1) setMediaStatus(1);
        progress.setProgress(percent);
    }

    boolean downloaded() {
        if (items.isEmpty()) return false;
        ChannelRecord record = items.get(0);
        // Type 1 never counts as downloaded, so a tap on it always goes to the listener.
        return record.type != 1 && record.mediaPath != null && new File(record.mediaPath).isFile();
    }

    void play() {
        // Taps during a download are ignored.
        if (items.isEmpty() || status == 1) return;
        ChannelRecord record = items.get(0);
        if (!downloaded()) {
            if (listener != null) listener.onMediaRequested(record);
            return;
        }
        // filePath is set to the local copy before the record is handed to the next screen.
        record.filePath = record.mediaPath;
        int kind = MediaGalleryFragment.mediaKind(record.mediaPath);
        if (kind == MediaGalleryFragment.MediaType.Images.ordinal()) {
            record.mediaType = 2;
            // Images open the whole list at position 0; NEW_TASK is needed because the view's
            // context may not be an Activity.
            getContext().startActivity(new Intent(getContext(), FullScreenImageAMainActivity.class)
                    .putExtra("mediaData", items).putExtra("mediaDataPosition", 0)
                    .putExtra("mediaFromGallery", fromGallery).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (kind == MediaGalleryFragment.MediaType.Videos.ordinal()) {
            // Videos pass only this record.
            getContext().startActivity(new Intent(getContext(), FullScreenVideoActivity.class)
                    .putExtra("mediaData", record).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (kind == MediaGalleryFragment.MediaType.Audios.ordinal()) {
            toggleAudio(record.mediaPath);
        } else {
            AppCore.AppState.openLocalFile(getContext(), record.mediaPath);
        }
    }

    void toggleAudio(String path) {
        // Tapping the playing thumbnail stops it; tapping another stops the old clip and starts
        // this one.
        if (isPlaying) {
            boolean same = owner == this;
            stopPlayback();
            if (same) return;
        }
        try {
            audio = new MediaPlayer();
            audio.setDataSource(path);
            audio.prepare();
            audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            audio.start();
            owner = this;
            active = isPlaying = true;
            action.setText("{fa-stop-circle}");
        } catch (Exception e) {
            stopPlayback();
        }
    }

    /** Stops audio played in place, if any. */
    public void stopPlayback() {
        if (audio != null) audio.release();
        audio = null;
        active = isPlaying = false;
        // Restores the previous owner's icon when a different thumbnail stops it; setMediaStatus
        // then resets this one's stop icon.
        if (owner != null && owner != this) owner.setMediaStatus(owner.status);
        owner = null;
        setMediaStatus(status);
    }
}
