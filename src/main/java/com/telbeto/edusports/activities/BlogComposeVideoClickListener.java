/*
 * Click handler that collapses the video preview: the video player and remove button become GONE
 * and take no layout space, and the attach-media control reappears so another attachment can be
 * chosen.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class BlogComposeVideoClickListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeVideoClickListener(BlogComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.video_player).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_removebtn).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_attachmedia).setVisibility(View.VISIBLE);
    }
}
