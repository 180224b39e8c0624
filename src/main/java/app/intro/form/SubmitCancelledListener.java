package app.intro.form;

import android.content.DialogInterface;

/** "No" to submitting: only the question closes, the form stays. */
class SubmitCancelledListener implements DialogInterface.OnClickListener {
    final SubmitConfirmListener owner;

    SubmitCancelledListener(SubmitConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
