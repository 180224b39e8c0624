/*
 * Pauses the shared static media player only when it is playing. It then swaps the pause button
 * for the play button and refreshes the holder's lastTouchTime; otherwise nothing changes.
 */
package com.telbeto.edusports.views;

import android.view.View;

class PauseClickListener implements View.OnClickListener
{
    final VideoPlayerHolder owner;
    PauseClickListener(VideoPlayerHolder owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        if(VideoPlayerHolder.mediaPlayer.isPlaying()) {
            VideoPlayerHolder.mediaPlayer.pause();
            owner.playButton.setVisibility(View.VISIBLE);
            owner.pauseButton.setVisibility(View.INVISIBLE);
            owner.lastTouchTime = System.currentTimeMillis();
        }

    }
}
