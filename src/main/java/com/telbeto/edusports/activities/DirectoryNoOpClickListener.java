/*
 * Click handler that keeps a reference to the directory activity but performs no action when
 * clicked.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class DirectoryNoOpClickListener implements View.OnClickListener {
    final DirectoryActivity activity;
    DirectoryNoOpClickListener(DirectoryActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {

    }
}
