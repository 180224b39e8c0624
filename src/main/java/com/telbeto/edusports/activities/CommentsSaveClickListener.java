/*
 * Handles a click by calling openVideoPicker on the owning comments fragment and then
 * stopLocation, always in that order.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CommentsSaveClickListener implements View.OnClickListener {
    final KastCommentsFragment owner;
    CommentsSaveClickListener(KastCommentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openVideoPicker();
        owner.stopLocation();
    }

}
