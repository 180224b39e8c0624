/*
 * Dialog button listener for the invite dialog that closes it only when the negative button is
 * pressed.
 */
package app.intro.form;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
    final InviteDialog parent;

    NegativeButtonListener(InviteDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -2 is DialogInterface.BUTTON_NEGATIVE; clicks on any other button are ignored.
        if (which == -2) {
            dialog.dismiss();
        }
    }
}
