package com.telbeto.edusports.activities;

import android.view.View;

/** Opens the document picker, then closes the attach panel. */
class KastCommentsDocClickListener implements View.OnClickListener {
    final KastCommentsFragment fragment;

    KastCommentsDocClickListener(KastCommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openDocPicker();
        fragment.stopLocation();
    }
}
