/*
 * Dialog button handler whose only effect is to close the dialog that was clicked.
 */
package app.channel.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final SubmitClickListener3 dialog;

    DismissClickListener(SubmitClickListener3 submitClickListener3){

        dialog = submitClickListener3;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Here `dialog` is the platform's parameter, which shadows the field of the same name.
        dialog.dismiss();
    }
}
