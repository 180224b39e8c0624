/*
 * Click handler that, on any click, opens the comments fragment's image picker and then stops its
 * location work, in that order.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final KastCommentsFragment fragment;

    ActionClickListener(KastCommentsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.openImagePicker();
        this.fragment.stopLocation();
    }
}
