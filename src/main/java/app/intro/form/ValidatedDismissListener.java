/*
 * Button listener for the invite dialog that closes the alert only when trySubmit returns true, so
 * a failed attempt leaves it open.
 */
package app.intro.form;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class ValidatedDismissListener implements View.OnClickListener {
    final InviteDialog parent;
    final AlertDialog dialog;

    ValidatedDismissListener(InviteDialog parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (parent.trySubmit()) {
            dialog.dismiss();
        }
    }
}
