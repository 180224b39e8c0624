/*
 * Relays a dialog button press to the CabinetExpandableListView it was built with by calling
 * onDialogConfirmed, whichever button was pressed.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class CabinetDialogListener implements DialogInterface.OnClickListener{
    final CabinetExpandableListView cabinetView;

    CabinetDialogListener(CabinetExpandableListView cabinetView)
    {
        this.cabinetView = cabinetView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        cabinetView.onDialogConfirmed();
    }
}
