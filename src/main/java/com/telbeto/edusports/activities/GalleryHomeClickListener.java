package com.telbeto.edusports.activities;

import android.view.View;

import app.channel.ui.KastInboxFragment;

import com.telbeto.edusports.R;

/**
 * Refreshes the inbox fragment in the container, then updates the toolbar.
 */
class GalleryHomeClickListener implements View.OnClickListener {
    final GalleryHomeActivity activity;

    GalleryHomeClickListener(GalleryHomeActivity galleryHomeActivity) {
        activity = galleryHomeActivity;
    }

    @Override
    public void onClick(View v) {
        // The cast throws ClassCastException unless the returned fragment is a KastInboxFragment;
        // a null result fails at the reload.
        KastInboxFragment frag = (KastInboxFragment)activity.getSupportFragmentManager()
                .findFragmentById(R.id.ah_container);

        frag.setupList(GalleryHomeActivity.selectedChannelId);
        activity.updateToolbar();
    }
}
