/*
 * Broadcast receiver for the media gallery. While ThumbMediaPlayer reports playback, it reloads
 * channels and invalidates the options menu. Otherwise it triggers the activity's back press. Both
 * branches do nothing once the fragment has no activity.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.views.ThumbMediaPlayer;

class MediaPlayerBackReceiver extends BroadcastReceiver {
    final MediaGalleryFragment host;

    MediaPlayerBackReceiver(MediaGalleryFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ThumbMediaPlayer.isPlaying) {
            if (host.getActivity() != null) {
                host.reloadChannels();
                host.getActivity().supportInvalidateOptionsMenu();
            }
        } else {
            if (host.getActivity() != null)
                host.getActivity().onBackPressed();
        }
    }
}
