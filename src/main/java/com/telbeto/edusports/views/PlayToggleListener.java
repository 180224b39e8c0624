/*
 * Handles the play button of a VideoPlayerHolder, whose media player and loaded path are static
 * and so shared by every holder.
 */
package com.telbeto.edusports.views;

import android.view.View;

class PlayToggleListener implements View.OnClickListener
{
    final VideoPlayerHolder owner;
    PlayToggleListener(VideoPlayerHolder owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {

        // Prepare this video if another one is loaded, otherwise resume playback
        if(owner.videoPath!=VideoPlayerHolder.loadedPath)
        {
            owner.prepare(owner.videoPath,owner.target);
            // The seek bar is enabled only after a fresh prepare.
            owner.seekBar.setEnabled(true);
        }
        else {
            VideoPlayerHolder.mediaPlayer.start();
            owner.startTracking();
        }
        // Both branches end the same way: play hidden, pause shown and lastTouchTime refreshed.
        owner.playButton.setVisibility(View.INVISIBLE);
        owner.pauseButton.setVisibility(View.VISIBLE);
        owner.lastTouchTime = System.currentTimeMillis();

    }
}
