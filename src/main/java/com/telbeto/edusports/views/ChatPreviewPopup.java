package com.telbeto.edusports.views;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.telbeto.edusports.R;

/**
 * The attach panel under a chat or comment box: it fades in and out over the panel view it is
 * given. visible and isShowing are one state under the two names the screens read.
 */
public class ChatPreviewPopup {
    final Context context;
    final View panel;
    public boolean visible, isShowing;

    public ChatPreviewPopup(Context context, View panel) {
        this.context = context;
        this.panel = panel;
        visible = isShowing = panel.getVisibility() == View.VISIBLE;
    }

    public void show() {
        panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fabfadein));
        panel.setVisibility(View.VISIBLE);
        visible = isShowing = true;
    }

    public void hide() {
        panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fabfadeout));
        panel.setVisibility(View.GONE);
        visible = isShowing = false;
    }
}
