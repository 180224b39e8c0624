/*
 * Each tap posts a SlideAnimationRunnable to a new Handler on the current thread's Looper, so the
 * show or hide toggle runs on a later pass of that thread's message loop rather than inside the
 * click.
 */
package com.telbeto.edusports.views;

import android.os.Handler;
import android.view.View;

class SlideClickListener implements View.OnClickListener
{
    final VideoPlayerHolder owner;
    SlideClickListener(VideoPlayerHolder owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        Runnable slideRunnable = new SlideAnimationRunnable(this);
        Handler slideHandler = new Handler();
        slideHandler.post(slideRunnable);
    }
}
