/*
 * Forwards each tap on its view to BlogComposeActivity.loadMedia(), holding the owning activity
 * solely to make that call.
 */
package com.telbeto.edusports.activities;

import android.view.View;

/**
 * Delegates to BlogComposeActivity.loadMedia() when tapped.
 */
class BlogComposeLoadListener implements View.OnClickListener {
    final BlogComposeActivity owner;

    BlogComposeLoadListener(BlogComposeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.loadMedia();
    }
}
