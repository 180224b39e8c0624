/*
 * Dialog button handler that resets the owning activity's message composer, passing false for both
 * flags, whichever button index it receives.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ComposeMessageResetListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    ComposeMessageResetListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.composer.reset(false, false);
    }
}
