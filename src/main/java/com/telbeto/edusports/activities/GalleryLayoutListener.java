/*
 * Global layout listener that hides or shows the gallery tab bar (R.id.tabBase) as the soft
 * keyboard appears or disappears. On each layout pass it compares the height of the whole window
 * with the height of the root view. It acts only while the activity's keyboardListenerActive flag
 * is set. Once that flag is cleared, it unregisters itself on the next layout pass.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.view.ViewTreeObserver;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppSettings;

class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final GalleryHomeActivity galleryHomeActivity;
    private final View rootView;

    GalleryLayoutListener(GalleryHomeActivity galleryHomeActivity, View rootView) {
        this.galleryHomeActivity = galleryHomeActivity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        if (galleryHomeActivity.keyboardListenerActive) {
            // A large height difference means the soft keyboard is shown
            int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
            if (heightDiff > GalleryHomeActivity.dpToPx(galleryHomeActivity.getApplicationContext(), 200.0F)) {
                galleryHomeActivity.findViewById(R.id.tabBase).setVisibility(View.GONE);
            } else {
                // With the keyboard hidden, the tabs come back only when AppSettings.tabMode is
                // non-zero; mode 0 keeps them gone.
                if (AppSettings.tabMode != 0) {
                    galleryHomeActivity.findViewById(R.id.tabBase).setVisibility(View.VISIBLE);
                } else {
                    galleryHomeActivity.findViewById(R.id.tabBase).setVisibility(View.GONE);
                }
            }

        } else {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
