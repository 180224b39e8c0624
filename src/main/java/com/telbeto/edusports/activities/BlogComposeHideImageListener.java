/*
 * Click handler that hides the image player and remove button of the owning activity and shows the
 * attach-media control again, returning the composer to its state without an image.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class BlogComposeHideImageListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeHideImageListener(BlogComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.image_player).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_removebtn).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_attachmedia).setVisibility(View.VISIBLE);
    }
}
