/*
 * Forwards any button press on the dialog to the owning cabinet list activity's onConfirmed. The
 * dialog and the button index are ignored.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class CabinetDialogClickListener implements DialogInterface.OnClickListener {
    final CabinetListActivity owner;
    CabinetDialogClickListener(CabinetListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onConfirmed();
    }
}
