/*
 * Click handler that hides the audio player and the remove button, taking them out of the layout,
 * and shows the attach-media control again so another attachment can be chosen.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class BlogComposeAudioClickListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeAudioClickListener(BlogComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.audio_player).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_removebtn).setVisibility(View.GONE);
        activity.findViewById(R.id.newb_attachmedia).setVisibility(View.VISIBLE);
    }
}
