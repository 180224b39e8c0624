/*
 * Stores the latest multi-choice dialog toggle in the directory activity's optionChecked; which
 * item was toggled is not kept, so each click overwrites the value.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class DirectoryCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    final DirectoryNewActivity activity;

    DirectoryCheckListener(DirectoryNewActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.optionChecked = isChecked;
        }
}
