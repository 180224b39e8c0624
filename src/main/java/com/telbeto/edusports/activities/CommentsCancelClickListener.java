/*
 * Handles a click by calling pickAudio on the owning comments fragment and then stopLocation,
 * always in that order.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CommentsCancelClickListener implements View.OnClickListener {
    final KastCommentsFragment owner;
    CommentsCancelClickListener(KastCommentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.pickAudio();
        owner.stopLocation();
    }

}
