/*
 * Starts a full chat delete: it shows a non-cancelable Deleting.. progress dialog, then passes it
 * to ChatDeleteRunnable on a new thread, which does the deletes and later dismisses it through
 * DeleteFinishRunnable.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class KastChatDeleteDialogListener implements DialogInterface.OnClickListener {
    final KastChatActivity activity;

    KastChatDeleteDialogListener(KastChatActivity kastChatActivity) {
        activity = kastChatActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog dialog1 = new ProgressDialog(activity);

        dialog1.setCancelable(false);

        dialog1.setMessage("Deleting..");

        dialog1.show();

        new Thread(new ChatDeleteRunnable(this, dialog1)).start();
    }
}
