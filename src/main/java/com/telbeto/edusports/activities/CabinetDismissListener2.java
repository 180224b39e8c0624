/*
 * Dialog button handler that closes the dialog whose button was pressed, whichever button it is
 * attached to and whatever index it reports.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class CabinetDismissListener2 implements android.content.DialogInterface.OnClickListener {
    final CabinetListActivity cabinetActivity;

    CabinetDismissListener2(CabinetListActivity cabinetListActivity) {
        super();
        cabinetActivity = cabinetListActivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
