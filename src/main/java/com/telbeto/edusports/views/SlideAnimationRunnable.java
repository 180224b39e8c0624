/*
 * Toggles the controls layout of the VideoPlayerHolder reached through its SlideClickListener,
 * using the holder's controlsVisible flag as the state to flip.
 */
package com.telbeto.edusports.views;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.telbeto.edusports.R;

class SlideAnimationRunnable implements Runnable
{
    final SlideClickListener owner;
    SlideAnimationRunnable(SlideClickListener owner)
    {
        this.owner = owner;
    }
    @Override
    public void run() {
        if(!owner.owner.controlsVisible)
        {
            // The cast needs vp_slideup to have a set as its root element. Showing stamps
            // lastTouchTime and then calls scheduleHide.
            AnimationSet slideUp = (AnimationSet) AnimationUtils.loadAnimation(owner.owner.context,R.anim.vp_slideup);
            owner.owner.controlsLayout.setAnimation(slideUp);
            owner.owner.controlsLayout.setVisibility(View.VISIBLE);
            owner.owner.controlsVisible = true;
            owner.owner.lastTouchTime = System.currentTimeMillis();
            owner.owner.scheduleHide();
        }
        else
        {
            // Hiding sets the view to GONE, clears the animation right away and sets lastTouchTime
            // to 0.
            AnimationSet slidedown = (AnimationSet) AnimationUtils.loadAnimation(owner.owner.context,R.anim.vp_slidedown);
            owner.owner.controlsLayout.setAnimation(slidedown);
            owner.owner.controlsLayout.setVisibility(View.GONE);
            owner.owner.controlsVisible = false;
            owner.owner.controlsLayout.clearAnimation();
            owner.owner.lastTouchTime = 0L;
        }
    }
}
