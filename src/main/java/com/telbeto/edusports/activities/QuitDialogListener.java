/*
 * Quit dialog button for the activity of BlogUploadListener: it sets RESULT_OK with no data before
 * finish, since a result set after finishing is not delivered.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.DialogInterface;

class QuitDialogListener implements DialogInterface.OnClickListener {
    final BlogUploadListener owner;

    QuitDialogListener(BlogUploadListener blogUploadListener) {
        owner = blogUploadListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.setResult(Activity.RESULT_OK, null);

        owner.activity.finish();
    }
}
