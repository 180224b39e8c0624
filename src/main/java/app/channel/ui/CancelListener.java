package app.channel.ui;

import android.content.DialogInterface;

/**
 * No of the survey's submit confirmation: only closes the dialog.
 */
class CancelListener implements DialogInterface.OnClickListener {
    final ContactFragment fragment;

    CancelListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
