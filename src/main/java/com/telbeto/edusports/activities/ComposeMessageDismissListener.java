/*
 * Dialog button handler that only closes the dialog it belongs to; the button index is ignored and
 * the compose activity is left untouched.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class ComposeMessageDismissListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    ComposeMessageDismissListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
