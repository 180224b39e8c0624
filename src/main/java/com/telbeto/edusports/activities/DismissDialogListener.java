/*
 * Dialog button handler, tied to a SettingItemClickListener, that dismisses the dialog whichever
 * button was pressed.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final SettingItemClickListener owner;

    DismissDialogListener(SettingItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        di.dismiss();
    }
}
