/*
 * Makes the newb_mediaparent panel of the owning BlogComposeActivity visible on a tap; this
 * listener only shows the panel and never hides it.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

/**
 * Reveals the media attachment panel when tapped.
 */
class BlogMediaClickListener implements View.OnClickListener {
    final BlogComposeActivity owner;

    BlogMediaClickListener(BlogComposeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.findViewById(R.id.newb_mediaparent).setVisibility(View.VISIBLE);
    }
}
