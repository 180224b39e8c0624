/*
 * Links a VideoPlayerHolder's seek bar to the shared player. Drags by the user only refresh
 * lastTouchTime, and the seek itself happens once, when the drag ends.
 */
package com.telbeto.edusports.views;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final VideoPlayerHolder owner;
    SeekBarListener(VideoPlayerHolder owner)
    {
        this.owner = owner;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser)
        {
            owner.lastTouchTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // seekTo takes milliseconds, so the bar's progress is read as milliseconds; formatTime
        // turns the same value into the time label.
        VideoPlayerHolder.mediaPlayer.seekTo(seekBar.getProgress());
        owner.currentTimeView.setText(owner.formatTime(seekBar.getProgress()));

    }
}
