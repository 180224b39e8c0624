package app.channel.ui;

import android.view.View;

/**
 * Animations of the kast inbox: the scroll-to-top button grows in once the list is scrolled down
 * (scaleDown1) and shrinks away near the top (scaleUp); a footer collapses out of the list.
 */
class CustomAnimator {
    static final long DURATION = 200;

    /** Shows the view at full size. */
    static void scaleDown1(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    /** Shrinks the view away. */
    static void scaleUp(final View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.animate().scaleX(0f).scaleY(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /** Folds the view's height to nothing, then hides it. */
    static void collapse(final View view) {
        if (view.getVisibility() == View.GONE) return;
        view.animate().scaleY(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setScaleY(1f);
            }
        }).start();
    }
}
