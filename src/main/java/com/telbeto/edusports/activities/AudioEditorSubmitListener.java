/*
 * Click handler that asks the owning audio editor to submit its audio, always passing null as the
 * only argument.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class AudioEditorSubmitListener implements View.OnClickListener {
    private final AudioEditorActivity audioEditorActivity;

    AudioEditorSubmitListener(AudioEditorActivity audioEditorActivity) {
        this.audioEditorActivity = audioEditorActivity;
    }

    @Override
    public void onClick(View v) {
        audioEditorActivity.submitAudio(null);
    }
}
