package com.telbeto.edusports.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The menu a floating button opens over a screen (the kast screen's share choices); a scroll of the page closes it. */
public class FloatingMenuView extends LinearLayout {
    /** True while the menu is shown. */
    public boolean isShowing;
    /** Run when the menu is dismissed, for the screen to put back the button that opened it. */
    public Runnable onDismiss;

    public FloatingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        isShowing = visibility == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
        if (onDismiss != null) onDismiss.run();
    }
}
