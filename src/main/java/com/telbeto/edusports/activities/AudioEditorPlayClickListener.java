/*
 * Click handler that toggles playback on the owning audio editor; taps are ignored until the
 * editor reports it is ready, and are not queued.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class AudioEditorPlayClickListener implements View.OnClickListener {
    private final AudioEditorActivity audioEditorActivity;

    AudioEditorPlayClickListener(AudioEditorActivity audioEditorActivity) {
        this.audioEditorActivity = audioEditorActivity;
    }

    @Override
    public void onClick(View v) {
        if (audioEditorActivity.isReady()) {
            audioEditorActivity.togglePlayback();
        }
    }
}
