package app.intro.form;

import android.content.DialogInterface;

/** "Yes" to submitting: the form checks its fields and answers with its data (FormCallbackListener.setFormData). */
class SubmitConfirmedListener implements DialogInterface.OnClickListener {
    final SubmitConfirmListener owner;

    SubmitConfirmedListener(SubmitConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialog.form.submit(true, false);
    }
}
