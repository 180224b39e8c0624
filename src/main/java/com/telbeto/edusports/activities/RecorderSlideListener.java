/*
 * Animation listener for the recorder panel's slide-out. When the animation ends, it looks the
 * panel up by id and removes it from the layout so it no longer takes space.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.view.animation.Animation;

import com.telbeto.edusports.R;

/** The recorder panel leaves the layout once it has slid out. */
class RecorderSlideListener implements Animation.AnimationListener {
    final KastChatActivity activity;

    RecorderSlideListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View recorder = activity.findViewById(R.id.audio_recorder);
        // The finished animation is cleared before hiding the panel, so no leftover animation
        // keeps drawing the view.
        recorder.clearAnimation();
        recorder.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
